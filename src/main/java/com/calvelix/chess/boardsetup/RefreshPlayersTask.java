/*
 * Handles the server's reply to a player list request for a PlayerListFragment: it shows progress
 * when the request is sent, a toast when the server is not connected, and on completion either
 * hands the players to the fragment or shows an error dialog. Every callback first checks that the
 * fragment is still added, so a detached fragment gets no UI calls.
 */
package com.calvelix.chess.boardsetup;

import android.os.Handler;
import android.widget.Toast;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerResponseHandler;

class RefreshPlayersTask extends ServerResponseHandler<Iterable<PlayerProfile>> {
    final PlayerListFragment fragment;

    RefreshPlayersTask(PlayerListFragment fragment, Handler handler, long timeoutInMillis) {
        // The handler and timeout are passed to the base class.
        super(handler, timeoutInMillis);
        this.fragment = fragment;
    }

    @Override
    protected void onSent(ChessServer server) {
        if (fragment.isAdded()) {
            fragment.showProgress(fragment.getString(R.string.message_refresh_players_started));
        }
    }

    @Override
    protected void onProgress(ChessServer server) {
        if (fragment.isAdded()) {
            // The message is formatted with the server's name.
            fragment.showToast(String.format(fragment.getString(R.string.message_refresh_players_not_connected), server.getName()), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onResponse(ChessServer server, Iterable<PlayerProfile> bundle) {
        if (fragment.isAdded()) {
            fragment.hideProgress();
            fragment.setPlayers(bundle);
        }
    }

    @Override
    protected void onError(ChessServer server, Exception e) {
        if (fragment.isAdded()) {
            fragment.hideProgress();
            // The message is formatted with both the server's name and the exception's message.
            fragment.showDialog(String.format(fragment.getString(R.string.message_refresh_players_error), server.getName(), e.getMessage()));
        }
    }
}
