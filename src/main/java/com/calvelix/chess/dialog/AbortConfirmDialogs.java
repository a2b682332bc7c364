/*
 * Builds a yes/no confirmation dialog for aborting the current game. Only its buttons can close
 * it: Yes asks the game to abort, and No cancels the dialog.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game2.AbstractChessGame;

public abstract class AbortConfirmDialogs {

    /**
     * Returns the built dialog without showing it, so the caller must call show(). Whether the
     * game actually aborts is left to abortIfAllowed.
     */
    public static AlertDialog createAbortDialog(Context context, AbstractChessGame game) {
        return
                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_confirm_abort)
                        .setCancelable(false)
                        .setPositiveButton(R.string.inline_yes, (dialog, id) ->
                            game.abortIfAllowed()
                        )
                        .setNegativeButton(R.string.inline_no,  (dialog, id) ->
                            dialog.cancel()
                        )
                        .create();

    }

}
