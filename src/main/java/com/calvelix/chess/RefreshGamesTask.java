/*
 * Handles the response to a request that refreshes a server's game list, reporting each outcome to
 * the owning controller. The Handler and timeout go unchanged to the base class. A response is
 * passed to syncGames, failures become formatted errors, progress shows a cannot-start warning,
 * and a sent request triggers nothing.
 */
package com.calvelix.chess;

import android.os.Handler;

import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

class RefreshGamesTask extends ServerResponseHandler<Iterable<GameSummary>> {
    private final ChessControllerImpl owner;

    RefreshGamesTask(ChessControllerImpl owner, Handler handler, long timeout) {
        super(handler, timeout);
        this.owner = owner;
    }

    @Override
    protected void onProgress(ChessServer server) {
        // A progress callback is reported as the refresh being unable to start, formatted with the
        // server.
        this.owner.showFormattedWarning(R.string.message_refresh_games_cannot_start, server);
    }

    @Override
    protected void onSent(ChessServer server) {
        // Do nothing.
    }

    @Override
    protected void onResponse(ChessServer server, Iterable<GameSummary> games) {
        // The received summaries, together with their server, go to the controller to reconcile
        // its game list.
        this.owner.syncGames(server, games);
    }

    @Override
    protected void onError(ChessServer server, Exception ex) {
        // The exception's message is inserted into the formatted error text next to the server.
        this.owner.showFormattedError(R.string.message_refresh_games_error, server, ex.getMessage());
    }
}
