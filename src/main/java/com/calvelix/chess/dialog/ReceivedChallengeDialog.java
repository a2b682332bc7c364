/*
 * Shows a challenge received from another player and lets the user accept or decline it. Each
 * showFor overload shows the dialog, stores the challenge and fills the views. One overload
 * supplies the server directly; the other supplies only a name, which getConnection resolves when
 * a button is pressed. Accept and decline both dismiss first, then send the answer through the
 * resolved connection.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.GameController;
import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.model.ChessServer;

public class ReceivedChallengeDialog extends BaseChessDialog {
	
	private ChessServer opponent;
	private String opponentName;
	private Challenge challenge;
	private TextView opponentView;
	private TextView colorView;
	private TextView timeMinView;
	private TextView timeSecView;
	private LinearLayout timeLayout;
	private CheckBox timedCheck;
	private CheckBox ratedCheck;
	private CheckBox privateCheck;
	private Button acceptButton;
	private Button declineButton;
	
	public ReceivedChallengeDialog(Context context, GameController controller) {
		super(context, controller);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.challenge_received_dialog);
		this.setTitle(R.string.dialog_challenge_received_title);
		
		opponentView = (TextView) this.findViewById(R.id.challenge_received_opponent);
		colorView = (TextView) this.findViewById(R.id.challenge_received_color);
		timeMinView = (TextView) this.findViewById(R.id.challenge_received_time_min);
		timeSecView = (TextView) this.findViewById(R.id.challenge_received_time_sec);
		timeLayout = (LinearLayout) findViewById(R.id.challenge_received_time_layout);
		timedCheck = (CheckBox) findViewById(R.id.challenge_received_timed);
		ratedCheck = (CheckBox) findViewById(R.id.challenge_received_rated);
		privateCheck = (CheckBox) findViewById(R.id.challenge_received_private);
		
		acceptButton = (Button) this.findViewById(R.id.challenge_received_accept_button);
		declineButton = (Button) this.findViewById(R.id.challenge_received_decline_button);
		
		// If no connection can be resolved or no challenge was stored, the dialog still closes but
		// nothing is sent.
		acceptButton.setOnClickListener((v)->{
			ReceivedChallengeDialog.this.dismiss();
			ChessServer connection = ReceivedChallengeDialog.this.getConnection();
			if (connection!=null && ReceivedChallengeDialog.this.challenge != null) {
				connection.acceptChallenge(ReceivedChallengeDialog.this.challenge);
			}
		});
		declineButton.setOnClickListener((v)->{
			ReceivedChallengeDialog.this.dismiss();
			ChessServer connection = ReceivedChallengeDialog.this.getConnection();
			if (connection!=null && ReceivedChallengeDialog.this.challenge != null) {
				connection.declineChallenge(ReceivedChallengeDialog.this.challenge);
			}
		});


	}

	private void populate() {
		// The opponent shown is the challenge's source player.
		this.opponentView.setText(this.challenge.getSourcePlayer());
		// The colour shown is the opposite of the challenge's colour type, so it is described from
		// the other side to the one stored.
		this.colorView.setText(ChessLabels.describeColour(getContext(), this.challenge.getColorType().opposite(), true));
		this.timeMinView.setText(Integer.valueOf(this.challenge.getInitialTimeMin()).toString());
		this.timeSecView.setText(Integer.valueOf(this.challenge.getIncrementTimeSec()).toString());
		this.timedCheck.setChecked(this.challenge.isTimed()); 
		this.ratedCheck.setChecked(this.challenge.isRated());
		this.privateCheck.setChecked(this.challenge.isPrivateGame());
		if (!this.challenge.isTimed()) {
			this.timeLayout.setVisibility(View.GONE);
		} else {
			this.timeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A stored opponent server takes precedence over opponentName, and neither field is cleared.
	 * After the ChessServer overload has run once, a later name-only call therefore still resolves
	 * to that earlier server.
	 */
	private ChessServer getConnection() {
		return (this.opponent != null ? this.opponent : this.controller.getServerManager().getServerByName(this.opponentName));
	}

	public void showFor(ChessServer opponent, Challenge challenge) {
		super.show();
		this.opponent = opponent;
		this.challenge = challenge;
		this.populate();
	}
	
	/**
	 * Defers the server lookup until a button is pressed; the name then goes through the
	 * controller's server manager, which may find no server.
	 */
	public void showFor(String opponentName, Challenge challenge) {
		super.show();
		this.opponentName = opponentName;
		this.challenge = challenge;
		this.populate();
	}

}
