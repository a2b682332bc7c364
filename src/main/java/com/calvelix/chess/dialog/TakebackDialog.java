/*
 * Builds a modal alert asking whether to accept the opponent's takeback request. The count of
 * moves requested picks the message, and the buttons call back into the game.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvelix.chess.R;
import com.calvelix.chess.game2.AbstractChessGame;

public abstract class TakebackDialog {

	/**
	 * A count of 1 uses the one-move string and any other count uses the two-move string. Both are
	 * formatted with the opponent's name and the count.
	 */
	public static AlertDialog create2(final Context context, final AbstractChessGame game) {

		String opponent = game.getOpponentName();
		int moveCount = game.getTakebackRequest(game.getOpponentColor());
		String message = moveCount == 1 
				? context.getString(R.string.message_takeback_one_move_request) 
				: context.getString(R.string.message_takeback_two_move_request);
		
		return new AlertDialog.Builder(context)
			.setTitle(R.string.message_takeback_title)
			.setMessage(String.format(message, opponent, moveCount))
			.setCancelable(false)
			.setPositiveButton(R.string.inline_accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					game.requestTakeback();
				}
			})
			.setNegativeButton(R.string.inline_decline, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					game.cancelIfAllowed();
				}
			})
			.create();
	}
}
