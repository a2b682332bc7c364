/*
 * Handles the server call that fetches the list of downloadable engines. A spinner is shown when
 * the request goes out, and the engines received are passed to the activity's showEngineList. An
 * error closes the spinner and shows a toast with the exception message. onProgress only shows a
 * toast naming the server that must be connected.
 */
package com.calvelix.chess.activities;

import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Engine;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

/**
 * The callback handler for calls to download the engine list.
 */

class EngineRefreshCallback extends ServerResponseHandler<Iterable<Engine>> {

    final EngineDownloadActivity activity;

    EngineRefreshCallback(EngineDownloadActivity activity, Handler handler, long timeout) {
        super(handler, timeout);

        this.activity = activity;
    }

    @Override
    protected void onSent(ChessServer server) {
        activity.showProgress(activity.getString(R.string.message_engine_download_refreshing), true);
    }

    @Override
    protected void onProgress(ChessServer server) {
        activity.showToast(String.format(activity.getString(R.string.message_engine_download_refreshing_must_connect), server.getName()), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResponse(ChessServer server, Iterable<Engine> response) {
        // The spinner is hidden before the list is shown, so it does not sit over the new list.
        activity.hideProgress();
        activity.showEngineList(response);
    }

    @Override
    protected void onError(ChessServer server, Exception error) {
        activity.hideProgress();
        activity.showToast(String.format(activity.getString(R.string.message_engine_download_unable_to_refresh), error.getMessage()), Toast.LENGTH_SHORT);
    }
}
