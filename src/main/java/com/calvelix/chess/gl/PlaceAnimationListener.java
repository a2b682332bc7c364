/*
 * Ends a slide by recording the destination square; nothing happens at the start, since the piece
 * is already visible.
 */
package com.calvelix.chess.gl;

import com.calvelix.chess.gl.scene.AnimationListener;

class PlaceAnimationListener implements AnimationListener {

    final ChessPiece piece;
    final int square;

    PlaceAnimationListener(ChessPiece piece, int square){
        this.piece = piece;
        this.square = square;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {
        piece.setSquare(square);
    }
}
