/*
 * Defines the player list filters offered for each chess server, each pairing a server title, a
 * category label, the server class and the player list type to request. title and category give
 * the localized strings, and matchesServer tests a server by its exact class. defaultFilters
 * chooses the filters shown by default.
 */
package com.calvelix.chess.activities.options;

import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;

public enum PlayerFilter implements Section {

    K_CHESS_ALL(R.string.section_server_k_chess, R.string.category_players_all, BuiltInChessServer.class, PlayerListType.ALL),
    K_CHESS_AVAILABLE(R.string.section_server_k_chess, R.string.category_players_available, BuiltInChessServer.class, PlayerListType.AVAILABLE),
    K_CHESS_BUSY(R.string.section_server_k_chess, R.string.category_players_busy, BuiltInChessServer.class, PlayerListType.BUSY),
    K_CHESS_INACTIVE(R.string.section_server_k_chess, R.string.category_players_inactive, BuiltInChessServer.class, PlayerListType.INACTIVE),
    K_CHESS_FAVOURITES(R.string.section_server_k_chess, R.string.category_players_favourites, BuiltInChessServer.class, PlayerListType.FAVOURITES),
    K_CHESS_FACEBOOK(R.string.section_server_k_chess, R.string.category_players_facebook, BuiltInChessServer.class, PlayerListType.FACEBOOK),

    FREE_CHESS_AVAILABLE(R.string.section_server_free_chess, R.string.category_players_available, FreeChessServer.class, PlayerListType.AVAILABLE),
    FREE_CHESS_BUSY(R.string.section_server_free_chess, R.string.category_players_busy, FreeChessServer.class, PlayerListType.BUSY),
    FREE_CHESS_INACTIVE(R.string.section_server_free_chess, R.string.category_players_inactive, FreeChessServer.class, PlayerListType.INACTIVE),
    FREE_CHESS_COMPUTERS(R.string.section_server_free_chess, R.string.category_players_computers, FreeChessServer.class, PlayerListType.COMPUTER);

    /**
     * String resource ids, resolved on each call to title and category. All filters of one server
     * share the same title id.
     */
    private int sectionRes;
    private int categoryRes;
    private Class<? extends ChessServer> serverClass;
    /**
     * Player list type this filter stands for, read through getStatus.
     */
    private PlayerListType status;

    private PlayerFilter(int sectionRes, int categoryRes, Class<? extends ChessServer> serverClass, PlayerListType status) {
        this.sectionRes = sectionRes;
        this.categoryRes = categoryRes;
        this.serverClass = serverClass;
        this.status = status;
    }

    /**
     * Builds a new array of nine filters on each call. It leaves out K_CHESS_ALL and, unlike the
     * declaration order, lists FREE_CHESS_COMPUTERS before FREE_CHESS_INACTIVE, so callers that
     * keep this order show that sequence.
     */
    public static PlayerFilter[] defaultFilters() {
        return new PlayerFilter[] {
                K_CHESS_AVAILABLE,
                K_CHESS_BUSY,
                K_CHESS_INACTIVE,
                K_CHESS_FAVOURITES,
                K_CHESS_FACEBOOK,
                FREE_CHESS_AVAILABLE,
                FREE_CHESS_BUSY,
                FREE_CHESS_COMPUTERS,
                FREE_CHESS_INACTIVE,
        };
    }

    @Override
    public String title(Context context) {
        return context.getString(this.sectionRes);
    }

    @Override
    public String category(Context context) {
        return context.getString(this.categoryRes);
    }

    public Class<? extends ChessServer> getServerClass() {
        return serverClass;
    }

    /**
     * Compares exact runtime classes: a subclass of the filter's server class is rejected, and a
     * null server throws NullPointerException.
     */
    public boolean matchesServer(ChessServer server) {
        return serverClass.equals(server.getClass());
    }

    public PlayerListType getStatus() {
        return status;
    }

}
