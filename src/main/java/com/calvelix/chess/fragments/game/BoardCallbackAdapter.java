/*
 * Forwards board view events to the GameBoardFragment's board state. A selection clears the
 * current selection, a move clicks the given cell, and a release selects it.
 */
package com.calvelix.chess.fragments.game;

import com.calvelix.chess.views.BoardListener;

class BoardCallbackAdapter implements BoardListener {
    final GameBoardFragment game;

    BoardCallbackAdapter(GameBoardFragment game) {
        this.game = game;
    }

    @Override
    public void onSelected(Object sender) {
        game.getBoardState().clearSelection();
    }

    @Override
    public void onMoved(Object sender, int point) {
        game.getBoardState().clickCell(point);
    }

    @Override
    public void onReleased(Object sender, int point) {
        game.getBoardState().selectCell(point);
    }
}
