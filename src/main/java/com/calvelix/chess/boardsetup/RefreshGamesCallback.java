/*
 * Passes the stages of a server game-list request on to a GameListFragment: progress when the
 * request is sent, a short toast naming the server in onProgress, the new game list on response,
 * and an error dialog on failure. Callbacks check isAdded before showing messages or setting
 * games, so responses that arrive after the fragment is detached change nothing.
 */
package com.calvelix.chess.boardsetup;

import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

class RefreshGamesCallback extends ServerResponseHandler<Iterable<GameSummary>> {

	final GameListFragment refreshFragment;
	
	RefreshGamesCallback(GameListFragment refreshFragment, Handler uiThreadHandler, long delayMillis) {
		super(uiThreadHandler, delayMillis);
		this.refreshFragment = refreshFragment;
	}

	@Override
	protected void onSent(ChessServer server) {
		if (refreshFragment.isAdded())
			refreshFragment.showProgress(refreshFragment.getString(R.string.message_refresh_games_started));
	}
	
	@Override
	protected void onProgress(ChessServer server) {
		if (refreshFragment.isAdded())
			refreshFragment.showToast(String.format(refreshFragment.getString(R.string.message_refresh_games_not_connected), server.getName()), Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResponse(ChessServer server, Iterable<GameSummary> summaries) {
		if (refreshFragment.isAdded()) {
			refreshFragment.hideProgress();
			// Progress is hidden before the summaries replace the fragment's game list.
			refreshFragment.setGames(summaries);
		}
	}

	@Override
	protected void onError(ChessServer server, Exception ex) {
		refreshFragment.hideProgress();
		if (refreshFragment.isAdded())
			refreshFragment.showDialog(String.format(refreshFragment.getString(R.string.message_refresh_games_error), server.getName(), ex.getMessage()));
	}
	
}
