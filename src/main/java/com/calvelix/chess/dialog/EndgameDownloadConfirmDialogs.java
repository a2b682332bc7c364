/*
 * Builds a confirmation dialog for downloading endgame tablebase files. The message shows the
 * number of downloads and their total getSize, divided by 1024*1024. Yes queues the downloads
 * through TablebaseManager with the given URI and asDownload flag, then reports success or failure
 * to the optional listener. No only cancels.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.tablebase.download.TablebaseDownload;
import com.calvelix.chess.tablebase.download.TablebaseManager;

import java.util.List;

public abstract class EndgameDownloadConfirmDialogs {

    public interface OnSubmitListener {
        void onSubmit();
        void onError(String error);
    }

    public static AlertDialog createEndgameDownloadDialog(Context context, List<TablebaseDownload> downloads, String downloadUri, boolean asDownload, OnSubmitListener callback) {

        // A long, so summing large sizes doesn't overflow an int.
        long size = 0;

        int count = downloads.size();
        for(TablebaseDownload download : downloads) {
            size += download.getSize();
        }
        // Integer division truncates. For example, sizes summing to 4,718,592 give 4, and any
        // total below 1,048,576 shows as 0.
        size = size / (1024 * 1024);

        return
                new AlertDialog.Builder(context)
                        .setTitle(R.string.message_endgame_tables_confirm_download_title)
                        .setMessage(String.format(context.getString(R.string.message_endgame_tables_confirm_download), count, size))
                        .setCancelable(false)
                        .setPositiveButton(R.string.inline_yes, (dialog, id) -> {

                            // onSubmit runs only after enqueueDownloads returns. If it throws, the
                            // dialog is not dismissed and onError receives the exception's
                            // message, which can be null.
                            try {

                                TablebaseManager.enqueueDownloads(context, downloads, downloadUri, asDownload);

                                dialog.dismiss();

                                if(callback != null) {
                                    callback.onSubmit();
                                }

                            } catch(Exception ex) {
                                if(callback != null) {
                                    callback.onError(ex.getMessage());
                                }
                            }

                        })
                        .setNegativeButton(R.string.inline_no, (dialog, id) ->
                            dialog.cancel()
                        )
                    .create();

    }

}
