/*
 * Builds a yes/no dialog for resigning the current game. Only its buttons close it: Yes asks the
 * game to resign, and No cancels.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game2.AbstractChessGame;

public abstract class ResignConfirmDialogs {

    /**
     * Returns the dialog without showing it. resignIfAllowed leaves to the game whether the
     * resignation takes effect.
     */
    public static AlertDialog createResignDialog(Context context, AbstractChessGame game) {

        return
                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_confirm_resign)
                        .setCancelable(false)
                        .setPositiveButton(R.string.inline_yes, (dialog, id) -> game.resignIfAllowed())
                        .setNegativeButton(R.string.inline_no, (dialog, id) -> dialog.cancel())
                        .create();

    }

}
