/*
 * Shows the details of a seek that has been posted to a chess server and lets the user withdraw
 * it. openSeek shows the dialog, so onCreate binds the views, then stores the server, its name and
 * the seek and fills the views. Withdraw removes the seek from the held server, or from one looked
 * up by name, and then closes the dialog.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.GameController;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.ChessServer;

public class SeekIssuedDialog extends BaseChessDialog {

	/**
	 * The server name is kept as well, so resolveHandler can find a server through the controller
	 * when no handler object is held.
	 */
	private ChessServer seekHandler;
	private SeekRequest seekRequest;
	private String seekName;
	
	private TextView serverView;
	private TextView colorView;
	private TextView minTimeView;
	private TextView secTimeView;
	private TextView minRatingView;
	private TextView maxRatingView;
	private LinearLayout timeLayout;
	private CheckBox timedBox;
	private CheckBox ratedBox;
	private CheckBox privateBox;
	private Button withdrawButton;

	private View.OnClickListener withdrawListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog closes even when no server or seek is available, and nothing is removed
			// then.
			ChessServer server = resolveHandler();
			if (server != null && SeekIssuedDialog.this.seekRequest != null)
				server.removeSeek(SeekIssuedDialog.this.seekRequest);
			SeekIssuedDialog.this.dismiss();
		}
	};

	public SeekIssuedDialog(Context context, GameController controller) {
		super(context, controller);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.seek_issued_dialog);
		setTitle(R.string.dialog_seek_issued_title);

		serverView = (TextView) findViewById(R.id.dialog_seek_issued_server);
		colorView = (TextView) findViewById(R.id.dialog_seek_issued_color);
		minTimeView = (TextView) findViewById(R.id.dialog_seek_issued_time_min);
		secTimeView = (TextView) findViewById(R.id.dialog_seek_issued_time_sec);
		minRatingView = (TextView) findViewById(R.id.dialog_seek_issued_min_opponent_rating);
		maxRatingView = (TextView) findViewById(R.id.dialog_seek_issued_max_opponent_rating);
		timeLayout = (LinearLayout) findViewById(R.id.dialog_seek_issued_time_layout);
		timedBox = (CheckBox) findViewById(R.id.dialog_seek_issued_timed);
		ratedBox = (CheckBox) findViewById(R.id.dialog_seek_issued_rated);
		privateBox = (CheckBox) findViewById(R.id.dialog_seek_issued_private);
		withdrawButton = (Button) findViewById(R.id.dialog_seek_issued_withdraw_button);

		withdrawButton.setOnClickListener(withdrawListener);
	}
	
	/**
	 * Prefers the held server; otherwise asks the controller's server manager for one by the
	 * stored name, which may be null.
	 */
	private ChessServer resolveHandler() {
		if (this.seekHandler != null)
			return this.seekHandler;
		return this.controller.getServerManager().getServerByName(this.seekName);
	}
	
	private void populate(SeekRequest seekRequest) {

		serverView.setText(seekName);

		String colorString = ChessLabels.describeColour(getContext(), seekRequest.getColorType(), true);
		colorView.setText(colorString);

		minTimeView.setText(Integer.valueOf(seekRequest.getInitialTimeMin()).toString());
		secTimeView.setText(Integer.valueOf(seekRequest.getIncrementTimeSec()).toString());

		minRatingView.setText(Integer.valueOf(seekRequest.getMinRating()).toString());
		maxRatingView.setText(Integer.valueOf(seekRequest.getMaxRating()).toString());

		timedBox.setChecked(seekRequest.isTimed());
		ratedBox.setChecked(seekRequest.isRated());
		privateBox.setChecked(seekRequest.isPrivateGame());	
		
		// Hides the time row for untimed seeks; the minute and second fields are still filled.
		if (!seekRequest.isTimed()) {
			timeLayout.setVisibility(LinearLayout.GONE);
		} else {
			timeLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * show() runs first so onCreate has bound the views that populate writes to. The handler must
	 * be non-null, because its name is read at once.
	 */
	public void openSeek(ChessServer handler, SeekRequest seekRequest) {
		super.show();
		this.seekHandler = handler;
		this.seekName = handler.getName();
		this.seekRequest = seekRequest;
		populate(seekRequest);
	}
}
