package com.calvelix.chess.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.OpeningBook;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

import java.io.OutputStream;

/**
 * Callback for an opening book download that reports each server event to
 * OpeningBookDownloadActivity. onSent shows a progress indicator, onProgress shows a toast naming
 * the server, and onFailure passes its progress value to the activity. onResponse hides progress,
 * puts the saved path and the book's metadata into a RESULT_OK intent and finishes the activity.
 * onError hides progress and shows the error message in a toast.
 */
class OpeningBookDownloadCallback extends ServerResponseHandler<OutputStream> {
    final OpeningBookDownloadActivity activity;
    final OpeningBook info;
    final String filePath;

    OpeningBookDownloadCallback(final OpeningBookDownloadActivity activity, final Handler uiHandler, final long timeoutMilliseconds,
                                final OpeningBook info, final String filePath) {
        super(uiHandler, timeoutMilliseconds);
        this.activity = activity;
        this.info = info;
        this.filePath = filePath;
    }

    @Override
    protected void onSent(final ChessServer server) {
        // The second argument is true only when the book reports a file size of 0.
        activity.showProgress(activity.getString(R.string.message_opening_book_download_downloading), info.getFileSize() == 0);
    }

    @Override
    protected void onProgress(final ChessServer server) {
        activity.showToast(String.format(activity.getString(
                R.string.message_opening_book_download_downloading_must_connect), server.getName()), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onFailure(final ChessServer server, final int progress) {
        activity.updateProgress(progress);
    }

    @Override
    protected void onResponse(final ChessServer server, final OutputStream result) {
        // The returned stream is not used; the caller learns the download location from filePath.
        activity.hideProgress();

        final Intent intent = new Intent();
        intent.putExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.DOWNLOADED_FILE", filePath);
        // The book type is sent as its enum constant name, so the receiver can turn it back with
        // valueOf.
        intent.putExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_TYPE_PARAMETER",
                info.getBookType().name());
        intent.putExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_NAME_PARAMETER",
                info.getName());
        intent.putExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_VERSION_PARAMETER",
                info.getVersion());
        intent.putExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_AUTHOR_PARAMETER",
                info.getAuthor());
        intent.putExtra("com.calvelix.chess.activities.OpeningBookDownloadActivity.OPENING_BOOK_DESCRIPTION_PARAMETER",
                info.getDescription());

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void onError(final ChessServer server, final Exception e) {
        activity.hideProgress();
        activity.showToast(
                String.format(activity.getString(R.string.message_opening_book_download_unable_to_download), e.getMessage()),
                Toast.LENGTH_SHORT);
    }
}
