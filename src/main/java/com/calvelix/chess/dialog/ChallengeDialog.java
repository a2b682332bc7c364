/*
 * Builds the form for challenging a player on a server, with a colour preference, timed, rated and
 * private options, and a time control. showFor is the entry point: it shows the dialog, stores the
 * opponent server and player, and sets the check boxes from what that server supports.
 * ChallengeSubmitListener reads the package-visible fields when submit is pressed, and cancel only
 * dismisses.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.GameController;
import com.calvelix.chess.R;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.model.ChessServer;

public class ChallengeDialog extends BaseChessDialog {

	private TextView opponentView;
	Spinner colorSpinner;
	TextView timeMinView;
	TextView timeSecView;
	private LinearLayout timeLayout;
	CheckBox timedCheck;
	CheckBox ratedCheck;
	CheckBox privateCheck;
	private Button submitButton;
	private Button cancelButton;
	/**
	 * Created by the field initialiser before onCreate, but attached to the submit button only in
	 * onCreate.
	 */
	private View.OnClickListener submitListener = new ChallengeSubmitListener(this);
	private View.OnClickListener cancelListener = (v)->ChallengeDialog.this.dismiss();
	ChessServer opponent;
	PlayerProfile opponentPlayer;

	public ChallengeDialog(Context context, GameController controller) {
		super(context, controller);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.challenge_dialog);
		this.setTitle(R.string.dialog_challenge_title);
		
		opponentView = (TextView) this.findViewById(R.id.challenge_opponent);
		colorSpinner = (Spinner) this.findViewById(R.id.challenge_color);
		timeMinView = (TextView) findViewById(R.id.challenge_time_min);
		timeSecView = (TextView) findViewById(R.id.challenge_time_sec);
		timeLayout = (LinearLayout) findViewById(R.id.challenge_time_layout);
		timedCheck = (CheckBox) findViewById(R.id.challenge_timed);
		ratedCheck = (CheckBox) findViewById(R.id.challenge_rated);
		privateCheck = (CheckBox) findViewById(R.id.challenge_private);
		submitButton = (Button) this.findViewById(R.id.challenge_submit_button);
		cancelButton = (Button) this.findViewById(R.id.challenge_cancel_button);
		
		// The submit listener turns the selected label back into a Side, so these strings must be
		// the same ones it parses.
		String[] colours = { 
				getContext().getString(R.string.inline_no_preference), 
				getContext().getString(R.string.inline_white), 
				getContext().getString(R.string.inline_black)
		};
		
		ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(
				getContext().getApplicationContext(), R.layout.spinner_item, colours);
		colorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		colorSpinner.setAdapter(colorAdapter);
		
		submitButton.setOnClickListener(this.submitListener);
		cancelButton.setOnClickListener(this.cancelListener);
		
		// Checking timed fills in 2 minutes and 5 seconds, and unchecking writes 0 and 0, which
		// the submit listener then sends as is. The listener fires only when the checked state
		// actually changes, so the setChecked calls in showFor reset the times only when they flip
		// the box.
		timedCheck.setOnCheckedChangeListener((buttonView, isChecked)->{
			if (isChecked) {
				timeMinView.setText("2");
				timeSecView.setText("5");
			}
			else {
				timeMinView.setText("0");
				timeSecView.setText("0");
				
			}
			ChallengeDialog.this.updateTimeVisibility();
		});
	}
	
	public void showFor(ChessServer opponent, PlayerProfile player) {
		// show runs onCreate on the first call, so the views used below exist only after this
		// line.
		super.show();
		this.opponent = opponent;
		this.opponentPlayer = player;
		this.opponentView.setText(player.getName());
		// The timed box can be toggled only when the server offers both timed and untimed games.
		// Otherwise it stays locked at the value set on the next line.
		this.timedCheck.setEnabled(opponent.supportsTimedGames() && opponent.supportsUntimedGames());
		this.timedCheck.setChecked(opponent.supportsTimedGames() && opponent.isTimedGame());
		this.ratedCheck.setChecked(opponent.supportsRatedGames() && opponent.isRatedGame()); 
		this.privateCheck.setChecked(opponent.supportsPrivateGames() && opponent.isPrivateGame());
		this.updateTimeVisibility();
	}
	
	private void updateTimeVisibility() {
		this.timeLayout.setVisibility(this.timedCheck.isChecked() ? View.VISIBLE : View.GONE);
	}
	
}
