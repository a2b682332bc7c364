/*
 * Maps the stages of one library list refresh onto GameLibraryDownloadActivity's UI. Sending shows
 * a progress indicator, and a progress callback shows a short toast naming the server. A response
 * hides the indicator and shows the received libraries; an error hides it and shows the exception
 * message in a toast.
 */
package com.calvelix.chess.activities;

import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

/**
 * Handles the results of a game library refresh request to the ChessServer
 */
class GameLibraryRefreshTask extends ServerResponseHandler<Iterable<Library>> {
	final GameLibraryDownloadActivity activity;

	GameLibraryRefreshTask(GameLibraryDownloadActivity activity, Handler parentHandler, long maxMillis) {
		super(parentHandler, maxMillis);
		this.activity = activity;
	}

	@Override
	protected void onSent(ChessServer server) {
		// Always passes true as the second argument, whereas the download task sets it from the
		// library's file size.
		activity.showProgress(activity.getString(R.string.message_game_library_download_refreshing), true);
	}

	@Override
	protected void onProgress(ChessServer server) {
		activity.showToast(String.format(activity.getString(R.string.message_game_library_download_refreshing_must_connect), server.getName()), Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResponse(ChessServer server, Iterable<Library> libraries) {
		activity.hideProgress();
		// The Iterable is passed on as received, with no filtering or copying here.
		activity.showLibraries(libraries);
	}

	@Override
	protected void onError(ChessServer server, Exception exc) {
		activity.hideProgress();
		activity.showToast(String.format(activity.getString(R.string.message_game_library_download_unable_to_refresh), exc.getMessage()), Toast.LENGTH_SHORT);
	}
}
