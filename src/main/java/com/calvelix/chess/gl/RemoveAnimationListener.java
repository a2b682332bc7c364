/*
 * Ends a lift-off by hiding the piece, setting its square to -1, then notifying the owning board.
 */
package com.calvelix.chess.gl;

import com.calvelix.chess.gl.scene.AnimationListener;

class RemoveAnimationListener implements AnimationListener {

    final ChessPiece piece;

    RemoveAnimationListener(ChessPiece piece){
        this.piece = piece;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {
        piece.setSquare(-1);
        piece.removalListener.onPieceRemoved(piece);
    }
}
