/*
 * Withdraws the owner dialog's challenge through its resolved connection when both are present,
 * and closes the dialog either way.
 */
package com.calvelix.chess.dialog;

import android.view.View;

import com.calvelix.chess.model.ChessServer;

class WithdrawListener implements View.OnClickListener {

	final IssuedChallengeDialog owner;
	WithdrawListener(IssuedChallengeDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		ChessServer server = this.owner.getConnection();
		if (server != null && this.owner.challenge!= null) {
			server.withdrawChallenge(this.owner.challenge);
		}
		this.owner.dismiss();
	}
	
}
