/*
 * Forwards a chosen promotion to the game by repeating the tap on the square at index with the
 * chosen move type.
 */
package com.calvelix.chess.boardsetup;

import com.calvelix.chess.dialog.PromotionListener;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game2.AbstractChessGame;

class MoveAdapter implements PromotionListener {
    final BoardsFragment owner;
    MoveAdapter(BoardsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPromote(AbstractChessGame game, int index, MoveType moveType) {
        game.handleCellTap(index, moveType);
    }
}
