/*
 * Implements the chess bundler with three entries: the modified flag, the whole move-history tree
 * built by GameNodeBundler, and the current ply.
 */
package com.calvelix.chess.bundle;

import android.os.Bundle;

import com.calvelix.chess.game.SavedGame;

public class ChessBoardBundler implements BoardBundler {

    @Override
    public Bundle toBundle(SavedGame board) {
        Bundle bnd = new Bundle();
        // The modified flag travels under the key "initialised"; fromBundle reads the same key, so
        // both sides must change together.
        bnd.putBoolean("initialised", board.isModified());
        bnd.putBundle("basePosition", GameNodeBundler.nodeToBundle(board.getHistory()));
        bnd.putInt("currentPositionIndex", board.getPly());
        return bnd;
    }

    @Override
    public SavedGame fromBundle(Bundle bnd) {
        // A null bundle gives a null game.
        SavedGame game = null;
        if( bnd != null ) {
            game = new SavedGame();
            game.setModified(bnd.getBoolean("initialised"));
            game.setHistory(GameNodeBundler.nodeFromBundle(bnd.getBundle("basePosition")));
            game.setPly(bnd.getInt("currentPositionIndex"));
        }
        return game;
    }

    @Override
    public String getName() {
        return "ChessBoard";
    }
}
