/*
 * Builds a yes/no dialog asking whether to leave the app, titled with the app name. Yes finishes
 * the activity, and No cancels the dialog.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

public abstract class ExitConfirmDialogs {

    /**
     * context must be an Activity, because Yes casts it to call finish(); any other Context throws
     * ClassCastException when Yes is pressed.
     */
    public static AlertDialog createExitDialog(Context context, GameController game) {
        return
                new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.message_confirm_exit)
                        .setCancelable(false)
                        .setPositiveButton(R.string.inline_yes, (dialog, id) -> ((Activity)context).finish())
                        .setNegativeButton(R.string.inline_no, (dialog, id) -> dialog.cancel())
                        .create();

    }
}
