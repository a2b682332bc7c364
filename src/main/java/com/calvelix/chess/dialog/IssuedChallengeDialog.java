/*
 * Shows a read-only summary of a challenge this player has sent, and lets it be withdrawn. showFor
 * shows the dialog first so onCreate has bound the views, then stores the server and challenge and
 * fills the views from the challenge. WithdrawListener handles the withdraw click, using the
 * challenge field and getConnection.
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

public class IssuedChallengeDialog extends BaseChessDialog {

	private ChessServer opponent;
	private String opponentName;
	Challenge challenge;
	private TextView opponentView;
	private TextView colorView;
	private TextView timeMinView;
	private TextView timeSecView;
	private LinearLayout timeLayout;
	private CheckBox timedCheck;
	private CheckBox ratedCheck;
	private CheckBox privateCheck;
	private Button withdrawButton;
	private View.OnClickListener withdrawListener = new WithdrawListener(this);
	
	public IssuedChallengeDialog(Context context, GameController controller) {
		super(context, controller);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.challenge_issued_dialog);
		this.setTitle(R.string.dialog_challenge_issued_title);
		
		opponentView = (TextView) this.findViewById(R.id.challenge_issued_opponent);
		colorView = (TextView) this.findViewById(R.id.challenge_issued_color);
		timeMinView = (TextView) this.findViewById(R.id.challenge_issued_time_min);
		timeSecView = (TextView) this.findViewById(R.id.challenge_issued_time_sec);
		timeLayout = (LinearLayout) findViewById(R.id.challenge_issued_time_layout);
		timedCheck = (CheckBox) findViewById(R.id.challenge_issued_timed);
		ratedCheck = (CheckBox) findViewById(R.id.challenge_issued_rated);
		privateCheck = (CheckBox) findViewById(R.id.challenge_issued_private);
		
		withdrawButton = (Button) this.findViewById(R.id.challenge_issued_withdraw_button);
		
		withdrawButton.setOnClickListener(this.withdrawListener);
	}
	
	/**
	 * Prefers the server passed to showFor. Only when that is null does it look one up by
	 * opponentName through the controller's server manager, and that lookup may return null.
	 */
	final ChessServer getConnection() {
		return (this.opponent != null ? this.opponent : this.controller.getServerManager().getServerByName(this.opponentName));
	}
	
	private void populate(Challenge challenge) {
		// The opponent shown is the challenge's destination player, and the colour is described
		// exactly as stored in the challenge.
		this.opponentView.setText(challenge.getDestinationPlayer());
		this.colorView.setText(ChessLabels.describeColour(getContext(), challenge.getColorType(), true));
		// Minutes and increment seconds are filled in even for an untimed challenge, and the time
		// row is then hidden below.
		this.timeMinView.setText(Integer.valueOf(challenge.getInitialTimeMin()).toString());
		this.timeSecView.setText(Integer.valueOf(challenge.getIncrementTimeSec()).toString());
		this.timedCheck.setChecked(challenge.isTimed());
		this.ratedCheck.setChecked(challenge.isRated());
		this.privateCheck.setChecked(challenge.isPrivateGame());
		if (!challenge.isTimed()) {
			this.timeLayout.setVisibility(View.GONE);
		} else {
			this.timeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void showFor(ChessServer opponent, Challenge challenge) {
		// Must come before populate, since show triggers onCreate on the first call and the views
		// are null until then.
		super.show();
		this.opponent = opponent;
		this.challenge = challenge;
		this.populate(challenge);
	}
	
}
