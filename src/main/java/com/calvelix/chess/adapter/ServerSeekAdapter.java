/*
 * Displays open seek requests from chess servers as rows giving the seeking player, rating,
 * colour, whether the game is rated, game type, time control and creation time. Every field is set
 * on each bind, using empty text where a value is absent, so recycled rows never show stale data.
 * The creation time uses the same one-day rule as the challenge list: a date for older seeks and a
 * time of day for recent ones.
 */
package com.calvelix.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.KeyValue;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.ChessServer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ServerSeekAdapter extends ArrayAdapter<KeyValue<ChessServer,SeekRequest>> {
	private static final DateFormat timeFormat = SimpleDateFormat.getTimeInstance();
	private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);

	public class ChessServerSeekHolder {
		public TextView playerName;
		public TextView rating;
		public TextView color;
		public TextView rated;
		public TextView gameType;
		public TextView timeLimit;
		public TextView time;

		public ChessServerSeekHolder(View row) {
			playerName = (TextView)row.findViewById(R.id.fragment_seek_player_name);
			rating = (TextView)row.findViewById(R.id.fragment_seek_player_rating);
			color = (TextView) row.findViewById(R.id.fragment_seek_player_color);
			rated = (TextView) row.findViewById(R.id.fragment_seek_rated);
			gameType = (TextView) row.findViewById(R.id.fragment_seek_game_type);
			timeLimit = (TextView) row.findViewById(R.id.fragment_seek_time_limit);
			time = (TextView) row.findViewById(R.id.fragment_seek_time);
		}
	}

	public ServerSeekAdapter(Context context, List<KeyValue<ChessServer,SeekRequest>> seekers) {
		super(context, R.layout.seeker_notification_row, seekers);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		KeyValue<ChessServer,SeekRequest> kv = this.getItem(position);
		SeekRequest seeker = kv.getValue();

		View row = null;
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessServerSeekHolder) {
			row = convertView;
		}

		ChessServerSeekHolder holder = null;
		
		if (row != null) {
			holder = (ChessServerSeekHolder)row.getTag();
		} else {
			row = inflater.inflate(R.layout.seeker_notification_row, null, false);
			holder = new ChessServerSeekHolder(row);
            row.setTag(holder);
		}
		
		holder.playerName.setText(seeker.getSourcePlayer());
		// A present rating is wrapped in parentheses around the text from describeRating. A null
		// rating leaves the field empty.
		holder.rating.setText(seeker.getRating() != null ? "(" + ChessLabels.describeRating(getContext(), seeker.getRating()) + ")" : "");
		holder.color.setText(ChessLabels.describeColour(getContext(), seeker.getColorType(), false));
		holder.rated.setText(ChessLabels.describeRated(getContext(), seeker.isRated()));
		// Without a game type the type field is empty, and formatTimeControl also receives that
		// flag together with the initial minutes and increment seconds.
		holder.gameType.setText(seeker.hasGameType() ? ChessLabels.describeGameType(getContext(), seeker.getGameType()) : "");
		holder.timeLimit.setText(ChessLabels.formatTimeControl(getContext(), seeker.hasGameType(), seeker.getInitialTimeMin(), seeker.getIncrementTimeSec()));

		if (seeker.getCreatedTime() != null) {
			// The threshold is 86,400,000 ms. A seek created 30 hours ago shows its date, and one
			// created 2 hours ago shows its time.
			if (System.currentTimeMillis() - seeker.getCreatedTime().getTime() > 1000 * 60 * 60 * 24) {
				holder.time.setText(dateFormat.format(seeker.getCreatedTime()));
			} else {
				holder.time.setText(timeFormat.format(seeker.getCreatedTime()));
			}
		} else {
			// Cleared so that a recycled row does not keep the previous seek's time.
			holder.time.setText("");
		}
		
		return row;
	}
}
