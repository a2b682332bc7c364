/*
 * Defines the sections used to group listed games, each pairing a server title, a category label,
 * a server class and an optional time control. matches filters a game summary by first requiring
 * the exact server class and then the time control. defaultSections picks the subset shown by
 * default.
 */
package com.calvelix.chess.activities.options;

import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;

public enum GameSection implements Section {

    K_CHESS_ALL(R.string.section_server_k_chess, R.string.category_games_all, BuiltInChessServer.class, null),
    K_CHESS_BLITZ(R.string.section_server_k_chess, R.string.category_games_blitz, BuiltInChessServer.class, GameType.BLITZ),
    K_CHESS_LIGHTNING(R.string.section_server_k_chess, R.string.category_games_lightning, BuiltInChessServer.class, GameType.LIGHTNING),
    K_CHESS_STANDARD(R.string.section_server_k_chess, R.string.category_games_standard, BuiltInChessServer.class, GameType.STANDARD),

    K_CHESS_UNTIMED(R.string.section_server_k_chess, R.string.category_games_untimed, BuiltInChessServer.class, GameType.UNTIMED),

    FREE_CHESS_BLITZ(R.string.section_server_free_chess, R.string.category_games_blitz, FreeChessServer.class, GameType.BLITZ),
    FREE_CHESS_LIGHTNING(R.string.section_server_free_chess, R.string.category_games_lightning, FreeChessServer.class, GameType.LIGHTNING),
    FREE_CHESS_STANDARD(R.string.section_server_free_chess, R.string.category_games_standard, FreeChessServer.class, GameType.STANDARD);

    private int sectionRes;
    private int categoryRes;
    private Class<? extends ChessServer> serverClass;
    /**
     * Null means any time control, as in K_CHESS_ALL.
     */
    private GameType timeControl;

    private GameSection(int sectionRes, int categoryRes, Class<? extends ChessServer> serverClass, GameType timeControl) {
        this.sectionRes = sectionRes;
        this.categoryRes = categoryRes;
        this.serverClass = serverClass;
        this.timeControl = timeControl;
    }

    /**
     * Builds a new array on each call, so callers may change it. It holds four entries and leaves
     * out K_CHESS_BLITZ, K_CHESS_LIGHTNING, K_CHESS_STANDARD and K_CHESS_UNTIMED.
     */
    public static GameSection[] defaultSections() {
        return new GameSection[] {
                K_CHESS_ALL,
                FREE_CHESS_BLITZ,
                FREE_CHESS_LIGHTNING,
                FREE_CHESS_STANDARD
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
     * Compares runtime classes with equals, so a subclass of the section's server class does not
     * match, and a null server throws NullPointerException.
     */
    public boolean matchesServer(ChessServer server) {
        return serverClass.equals(server.getClass());
    }

    public GameType getTimeControl() { return timeControl; }

    /**
     * Example: K_CHESS_BLITZ with a BuiltInChessServer and a summary whose game type is LIGHTNING
     * passes the server test but fails the second, so it returns false. K_CHESS_ALL would return
     * true for the same pair.
     */
    public boolean matches(ChessServer server, GameSummary gameSummary) {
        if (!matchesServer(server)) {
            return false;
        }
        return (timeControl == null || gameSummary.getTimeControl().getGameType() == timeControl);
    }
}
