/*
 * Receives the server's reply to a position request for a RemoteChessGame. A non-null summary goes
 * to the owner's onServerGameChanged with false, unless the owner is disposed; errors are only
 * logged.
 */
package com.calvelix.chess.game2;

import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

class PositionCallback extends ServerResponseHandler<GameSummary>
{
	final RemoteChessGame owner;

	PositionCallback(RemoteChessGame owner, Handler handler, long timeoutMillis)
	{
		super(handler, timeoutMillis);
		this.owner = owner;
	}

	@Override
	public void onResponse(ChessServer server, GameSummary result) {
		if (result != null && !owner.disposed) {
			owner.onServerGameChanged(result, false);
		}
	}

	@Override
	public void onError(ChessServer server, Exception ex) {
		Log.e(RemoteChessGame.LOG_TAG, String.format("Unable to update position from server: %s", ex.getMessage()));
	}
}
