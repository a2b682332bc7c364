/*
 * Displays challenges, each paired with the server it came from, as rows that say who challenges
 * whom, what game is offered, the colour, and when the challenge was created. The server's user
 * name decides whether the source or the destination player is shown as the user. The creation
 * time is shown as a date once it is more than a day old and as a time of day before that.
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
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.model.ChessServer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ServerChallengeAdapter extends ArrayAdapter<KeyValue<ChessServer,Challenge>> {
	/**
	 * Both formatters are static, so every instance of the adapter shares them, and they use the
	 * default locale.
	 */
	private static final DateFormat timeFormat = SimpleDateFormat.getTimeInstance();
	private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);

	public class ChessServerChallengeHolder {
		public TextView sourcePlayer;
		public TextView destinationPlayer;
		public TextView intent;
		public TextView playerColor;
		public TextView type;
		public TextView time;

		public ChessServerChallengeHolder(View row) {
			sourcePlayer = (TextView)row.findViewById(R.id.challenge_source_player);
			destinationPlayer = (TextView)row.findViewById(R.id.challenge_destination_player);
			intent = (TextView)row.findViewById(R.id.challenge_intent);
			playerColor = (TextView)row.findViewById(R.id.challenge_player_color);
			type = (TextView)row.findViewById(R.id.challenge_type);
			time = (TextView)row.findViewById(R.id.challenge_time);
		}
	}

	public ServerChallengeAdapter(Context context, List<KeyValue<ChessServer,Challenge>> challenges) {
		super(context, R.layout.challenge_row, challenges);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		KeyValue<ChessServer,Challenge> kv = this.getItem(position);
		ChessServer server = kv.getKey();
		Challenge challenge = kv.getValue();

		View row = null;
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ChessServerChallengeHolder) {
			row = convertView;
		}

		ChessServerChallengeHolder holder = null;

		if (row != null) {
			holder = (ChessServerChallengeHolder)row.getTag();
		} else {
			row = inflater.inflate(R.layout.challenge_row, null, false);
			holder = new ChessServerChallengeHolder(row);
            row.setTag(holder);
		}

		// The type text is cleared when the challenge has no game type, so a recycled row does not
		// keep the offer of an earlier challenge.
		holder.type.setText(challenge.hasGameType() ? ChessLabels.describeChallengeOffer(getContext(), challenge) : "");

		// The name match ignores case. If the user is the source, the source slot shows inline_you
		// with the inline_challenge verb. If the user is the destination, that slot shows
		// inline_you with inline_challenges. Otherwise both names are shown as given, with
		// inline_challenges.
		if (server.getUserName().equalsIgnoreCase(challenge.getSourcePlayer())) {
			holder.sourcePlayer.setText(R.string.inline_you);
			holder.destinationPlayer.setText(challenge.getDestinationPlayer());
			holder.intent.setText(R.string.inline_challenge);
		} else if (server.getUserName().equalsIgnoreCase(challenge.getDestinationPlayer())) {
			holder.sourcePlayer.setText(challenge.getSourcePlayer());
			holder.destinationPlayer.setText(R.string.inline_you);
			holder.intent.setText(R.string.inline_challenges);
		} else {
			holder.sourcePlayer.setText(challenge.getSourcePlayer());
			holder.destinationPlayer.setText(challenge.getDestinationPlayer());
			holder.intent.setText(R.string.inline_challenges);
		}

		holder.playerColor.setText(ChessLabels.describeColour(getContext(), challenge.getColorType(), false));

		if (challenge.getCreatedTime() != null) {
		    // 1000 * 60 * 60 * 24 is 86,400,000 ms, or one day, which fits in an int. A challenge
		    // created 25 hours ago shows its date, and one created 3 hours ago shows its time.
		    if (System.currentTimeMillis() - challenge.getCreatedTime().getTime() > 1000 * 60 * 60 * 24) {
		        holder.time.setText(dateFormat.format(challenge.getCreatedTime()));
            } else {
		        holder.time.setText(timeFormat.format(challenge.getCreatedTime()));
            }
		} else {
			// The text is cleared instead of left alone so that a recycled row does not show the
			// time of an earlier challenge.
			holder.time.setText("");
		}

		return row;
	}
}
