/*
 * Turns the challenge form's current values into a createChallenge call on the owner's controller,
 * then closes the dialog.
 */
package com.calvelix.chess.dialog;

import android.view.View;

import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.game.Side;

class ChallengeSubmitListener implements View.OnClickListener {
	
	final ChallengeDialog owner;
	
	ChallengeSubmitListener(ChallengeDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		Side color = ChessLabels.parseColour(this.owner.getContext(), (String) this.owner.colorSpinner.getSelectedItem());
		// These defaults apply only when a field fails to parse. For example, an empty minutes
		// field leaves 5, while the "0" written when timed is unchecked parses to 0.
		int minutes = 5;
		int seconds = 0;
		
		try {
			minutes = Integer.parseInt(this.owner.timeMinView.getText().toString());
		}
		catch (NumberFormatException e) {}
		try {
			seconds = Integer.parseInt(this.owner.timeSecView.getText().toString());
		}
		catch (NumberFormatException e) {}
		
		this.owner.controller.createChallenge(
				this.owner.opponent,
				this.owner.opponentPlayer,
				this.owner.timedCheck.isChecked(),
				this.owner.ratedCheck.isChecked(),
				this.owner.privateCheck.isChecked(),
				minutes,
				seconds,
				color);
		this.owner.dismiss();
	}
}
