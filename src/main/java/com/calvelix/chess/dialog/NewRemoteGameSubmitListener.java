package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.TextView;

import com.calvelix.chess.game.Side;
import com.calvelix.chess.model.ChessServer;

/**
 * Posts a seek on the selected server from the new remote game dialog's fields, then closes it.
 */
class NewRemoteGameSubmitListener implements View.OnClickListener {

	final NewRemoteGameDialog owner;

	NewRemoteGameSubmitListener(NewRemoteGameDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int position = owner.serverSpinner.getSelectedItemPosition();
		// Nothing to seek on when no server is listed.
		if (position < 0 || position >= owner.servers.size()) {
			owner.dismiss();
			return;
		}
		ChessServer server = owner.servers.get(position);

		// Color spinner order: 0 is no preference, 1 is white and 2 is black.
		Side side = Side.NONE;
		switch (owner.colorSpinner.getSelectedItemPosition()) {
			case 1:
				side = Side.WHITE;
				break;
			case 2:
				side = Side.BLACK;
				break;
			default:
		}

		// The dialog's own defaults stay when a field is empty or not an integer.
		int minutes = parse(owner.initialTimeMinView, 2);
		int increment = parse(owner.incrementSecView, 12);
		int minRating = parse(owner.minRatingView, 0);
		int maxRating = parse(owner.maxRatingView, 9999);

		owner.gameListener.createSeek(
				server,
				side,
				owner.timedCheckBox.isChecked(),
				owner.ratedCheckBox.isChecked(),
				owner.privateCheckBox.isChecked(),
				minutes,
				increment,
				minRating,
				maxRating);
		owner.dismiss();
	}

	private static int parse(TextView view, int def) {
		try {
			return Integer.parseInt(view.getText().toString().trim());
		}
		catch (NumberFormatException e) {
			return def;
		}
	}
}
