/*
 * Builds a yes/no alert about an invalid user and reports the choice to a Listener: yes calls
 * onConfirm and then dismisses, no calls onCancel and then cancels.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;

public abstract class InvalidUserDialogs {

    public static AlertDialog createInvalidUserDialog(Context context, final InvalidUserDialogs.Listener listener) {
        // setCancelable(false) blocks the back key, so the listener hears only one of the two
        // buttons.
        return new AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setMessage(R.string.message_invalid_user)
                .setCancelable(false)
                .setPositiveButton(R.string.inline_yes,
                        (dialog, id) -> {
                            listener.onConfirm();
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.inline_no,
                        (dialog, id) -> {
                            listener.onCancel();
                            dialog.cancel();
                        }).create();
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
