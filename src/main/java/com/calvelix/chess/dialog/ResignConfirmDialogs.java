package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.AppResources;
import com.calvelix.chess.game2.AbstractChessGame;

public abstract class ResignConfirmDialogs {

    /**
     * Not cancelable, so only Yes or No closes it. Yes calls resignIfAllowed, which leaves it to
     * the game whether resigning is allowed now.
     */
    public static AlertDialog createResignDialog(Context context, AbstractChessGame game) {

        return
                new AlertDialog.Builder(context)
                        .setMessage(AppResources.string.message_confirm_resign)
                        .setCancelable(false)
                        .setPositiveButton(AppResources.string.inline_yes, (dialog, id) -> game.resignIfAllowed())
                        .setNegativeButton(AppResources.string.inline_no, (dialog, id) -> dialog.cancel())
                        .create();

    }

}
