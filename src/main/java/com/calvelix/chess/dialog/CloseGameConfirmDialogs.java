/*
 * Builds a confirmation dialog for closing a game. Its owner supplies the reaction as an
 * OnConfirmListener. Yes closes the dialog and then notifies the listener, and No only cancels.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;

public abstract class CloseGameConfirmDialogs {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static AlertDialog createCloseGameDialog(Context context, OnConfirmListener callback) {
        return
                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_confirm_close_game)
                        .setCancelable(false)
                        .setPositiveButton(R.string.inline_yes, (dialog, id) -> {

                            // Dismisses before calling back, so the callback runs with the dialog
                            // already closed. A null callback just closes it.
                            dialog.dismiss();

                            if(callback != null) {
                                callback.onConfirm();
                            }

                        })
                        .setNegativeButton(R.string.inline_no, (dialog, id) -> dialog.cancel())
                        .create();

    }
}
