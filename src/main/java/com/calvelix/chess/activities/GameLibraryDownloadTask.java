/*
 * Reacts to the stages of one game library download for GameLibraryDownloadActivity. Sending shows
 * a progress indicator, and a progress callback shows a short toast naming the server. A response
 * hides the indicator, returns the library's name, version, author and description with the target
 * file name to the caller, and closes the activity. An error hides the indicator and shows the
 * exception message in a toast, leaving the activity open so the user can try again.
 */
package com.calvelix.chess.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

import java.io.OutputStream;

/**
 * Handles the results of a game library download request to the ChessServer
 */
class GameLibraryDownloadTask extends ServerResponseHandler<OutputStream> {
	final GameLibraryDownloadActivity activity;
	/**
	 * Source of the metadata returned on success and of the file size that sets the progress flag.
	 */
	final Library library;
	/**
	 * Returned unchanged in the DOWNLOADED_FILE extra.
	 */
	final String fileName;

	/**
	 * parentHandler and maxMillis go straight to ServerResponseHandler.
	 */
	GameLibraryDownloadTask(GameLibraryDownloadActivity activity, Handler parentHandler, long maxMillis, Library library, String fileName) {
		super(parentHandler, maxMillis);
		this.activity = activity;
		this.library = library;
		this.fileName = fileName;
	}

	@Override
	protected void onSent(ChessServer server) {
		// The second argument is true only when the library reports a file size of zero; any other
		// size passes false.
		activity.showProgress(activity.getString(R.string.message_game_library_download_downloading), library.getFileSize() == 0);
	}

	@Override
	protected void onProgress(ChessServer server) {
		activity.showToast(String.format(activity.getString(R.string.message_game_library_download_downloading_must_connect), server.getName()), Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResponse(ChessServer server, OutputStream outputStream) {
		activity.hideProgress();
		Intent data = new Intent();

		// The extra keys are literal strings that the receiving code must match exactly.
		data.putExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.DOWNLOADED_FILE", fileName);
		data.putExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_NAME_PARAMETER", library.getName());
		data.putExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_VERSION_PARAMETER", library.getVersion());
		data.putExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_AUTHOR_PARAMETER", library.getAuthor());
		data.putExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_DESCRIPTION_PARAMETER", library.getDescription());
		// pass library data back to the caller
		activity.setResult(Activity.RESULT_OK, data);
		// finish comes after setResult so the caller receives RESULT_OK together with these
		// extras.
		activity.finish();
	}

	@Override
	protected void onError(ChessServer server, Exception exc) {
		activity.hideProgress();
		activity.showToast(String.format(activity.getString(R.string.message_game_library_download_unable_to_download), exc.getMessage()), Toast.LENGTH_SHORT);
	}
}
