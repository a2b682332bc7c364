/*
 * Receives the game, the oldSquare the promotion dialog was built with, and the chosen promotion
 * move type.
 */
package com.calvelix.chess.dialog;

import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game2.AbstractChessGame;

public interface PromotionListener {
    void onPromote(AbstractChessGame game, int oldSquare, MoveType promotePiece);
}
