/*
 * Picks the JSON mapper from either a game's runtime type or a stored mapper name, and throws
 * RuntimeException for anything else.
 */
package com.calvelix.chess.json;

import com.calvelix.chess.game.ChessGame;
import com.calvelix.chess.game.Game;

/**
 * Only ChessGame is supported, as in bundle.BoardBundlerFactory.
 */
public abstract class JsonMapperFactory {
    public static JsonMapper forBoard(Game game) {
        if (game instanceof ChessGame) {
            return new ChessBoardJsonMapper();
        } else {
            throw new RuntimeException(String.format("Unsupported board type: %s", game.getClass().getName()));
        }
    }

    /**
     * The name must match ChessBoardJsonMapper.getName exactly. A null name throws
     * NullPointerException from the switch.
     */
    public static JsonMapper forName(String name) {
        switch (name) {
            case "ChessBoard":
                return new ChessBoardJsonMapper();
            default:
                throw new RuntimeException(String.format("Unsupported board mapper: %s", name));
        }
    }
}
