/*
 * Picks the bundler for a game, either from the game's runtime class or from a stored name, and
 * throws a RuntimeException for anything it does not recognise.
 */
package com.calvelix.chess.bundle;

import com.calvelix.chess.game.ChessGame;
import com.calvelix.chess.game.Game;

public abstract class BoardBundlerFactory {
    static public BoardBundler bundlerFor(Game game) {
        if( game instanceof ChessGame ) {
            return new ChessBoardBundler();
        } else {
            throw new RuntimeException(String.format("Unsupported board type: %s", game.getClass().getName()));
        }
    }

    /**
     * "ChessBoard" matches ChessBoardBundler.getName(), so a name saved from getName() finds the
     * same bundler again; a null name throws NullPointerException from the string switch.
     */
    static public BoardBundler bundlerForName(String name) {
        switch (name) {
            case "ChessBoard":
                return new ChessBoardBundler();
            default:
                throw new RuntimeException(String.format("Unsupported board bundler: %s", name));
        }
    }
}
