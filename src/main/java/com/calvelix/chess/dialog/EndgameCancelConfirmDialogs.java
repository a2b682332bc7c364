/*
 * Builds a confirmation dialog for cancelling pending endgame tablebase downloads. The message
 * states how many downloads are affected. Yes removes them through TablebaseManager, closes the
 * dialog and notifies the optional listener, while No only cancels.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.tablebase.download.TablebaseDownload;
import com.calvelix.chess.tablebase.download.TablebaseManager;

import java.util.List;

public abstract class EndgameCancelConfirmDialogs {

    public interface OnSubmitListener {
        void onSubmit();
    }

    public static AlertDialog createEndgameCancelDialog(Context context, List<TablebaseDownload> downloads, OnSubmitListener callback) {

        // The count is taken when the dialog is built and formatted into the message; later
        // changes to the list don't update the text.
        int count = downloads.size();

        return new AlertDialog.Builder(context)
                    .setTitle(R.string.message_endgame_tables_confirm_cancel_title)
                    .setMessage(String.format(context.getString(R.string.message_endgame_tables_confirm_cancel), count))
                    .setCancelable(false)
                    .setPositiveButton(R.string.inline_yes, (dialog, id) -> {

                        // The downloads are removed before the dialog is dismissed and the
                        // callback runs, so the callback sees them already gone. With a null
                        // callback the dialog just closes.
                        TablebaseManager.removeDownloads(context, downloads);

                        dialog.dismiss();

                        if(callback != null) {
                            callback.onSubmit();
                        }

                    })
                    .setNegativeButton(R.string.inline_no, (dialog, id) ->
                        dialog.cancel()
                    )
                .create();

    }
}
