/*
 * Maps a game object to one display category and turns categories into localized labels.
 * categoryOf tests the game's runtime type in a fixed order and returns the first match, falling
 * back to OTHER.
 */
package com.calvelix.chess.activities.options;

import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.AnalysisChessGame;
import com.calvelix.chess.game2.LibraryGame;
import com.calvelix.chess.game2.LocalChessGame;
import com.calvelix.chess.game2.RemoteChessGame;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;

public enum GameCategory {

    LOCAL(R.string.category_games_local),
    K_CHESS_SERVER(R.string.category_games_k_chess_server),
    FREE_CHESS_SERVER(R.string.category_games_free_chess_server),
    LIBRARY(R.string.category_games_pgn_library),
    ANALYSIS(R.string.category_games_analysis),
    OTHER(R.string.category_games_other);

    /**
     * String resource id, resolved by label on each call.
     */
    private int labelRes;

    GameCategory(int labelRes) {
        this.labelRes = labelRes;
    }

    public String label(Context context) {
        return context.getString(labelRes);
    }

    /**
     * Order matters: a remote game tied to neither known server is not returned here. It falls
     * through to the later checks and ends at OTHER unless it is also a library or analysis game.
     */
    public static GameCategory categoryOf(AbstractChessGame game) {
        if (game instanceof LocalChessGame) {
            return LOCAL;
        }
        if (game instanceof RemoteChessGame) {
            RemoteChessGame remoteGame = (RemoteChessGame) game;
            if (remoteGame.matchesServerClass(BuiltInChessServer.class)) {
                return K_CHESS_SERVER;
            } else if (remoteGame.matchesServerClass(FreeChessServer.class)) {
                return FREE_CHESS_SERVER;
            }
        }
        if (game instanceof LibraryGame) {
            return LIBRARY;
        }
        if (game instanceof AnalysisChessGame) {
            return ANALYSIS;
        }
        return OTHER;
    }
}
