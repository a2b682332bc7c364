/*
 * Drives the engine download screen through one server download. It opens a progress dialog when
 * the request is sent and feeds percentages into it. On success it returns the saved file path and
 * the engine version to the caller as an OK result, then finishes the activity. Errors close the
 * dialog and show a toast with the exception message, leaving the activity open.
 */
package com.calvelix.chess.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

import java.io.OutputStream;

/**
 * The callback handler for calls to download engines.
 */

class EngineDownloadCallback extends ServerResponseHandler<OutputStream> {

    final EngineDownloadActivity activity;
    final Engine book;
    final String destination;

    EngineDownloadCallback(EngineDownloadActivity activity, Handler handler,
                           long timeout, Engine book, String destination) {
        super(handler, timeout);

        this.activity = activity;
        this.book = book;
        this.destination = destination;
    }

    @Override
    protected void onSent(ChessServer server) {
        // A file size of 0 selects the spinner. Any other size selects the 0 to 100 bar, which the
        // percentages passed to onFailure fill.
        activity.showProgress(activity.getString(R.string.message_engine_download_downloading),
                book.getFileSize() == 0L);
    }

    @Override
    protected void onProgress(ChessServer server) {
        activity.showToast(String.format(activity.getString(R.string.message_engine_download_downloading_must_connect), server.getName()), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onFailure(ChessServer server, int percentComplete) {
        // percentComplete goes straight to the bar, whose maximum is 100.
        activity.updateProgress(percentComplete);
    }

    @Override
    protected void onResponse(ChessServer server, OutputStream response) {
        activity.hideProgress();

        Intent intent = new Intent();
        // These key strings are what the starter of the activity must read. Changing either one
        // changes the result it receives.
        intent.putExtra("com.calvelix.chess.activities.EngineDownloadActivity.DOWNLOADED_FILE", destination);
        intent.putExtra("com.calvelix.chess.activities.EngineDownloadActivity.ENGINE_VERSION_PARAMETER", book.getVersion());

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void onError(ChessServer server, Exception error) {
        activity.hideProgress();
        activity.showToast(String.format(activity.getString(R.string.message_engine_download_unable_to_download), error.getMessage()), Toast.LENGTH_SHORT);
    }
}
