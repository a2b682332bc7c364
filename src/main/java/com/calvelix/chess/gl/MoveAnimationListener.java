/*
 * Drives a piece's drop-in: when the drop starts it moves the piece to the top point and shows it,
 * and when the drop completes it records the landing square.
 */
package com.calvelix.chess.gl;

import com.calvelix.chess.gl.scene.AnimationListener;
import com.calvelix.chess.math.Vector3;

class MoveAnimationListener implements AnimationListener {

    final ChessPiece piece;
    final int squareIndex;
    final Vector3 target;

    MoveAnimationListener(ChessPiece piece, Vector3 target, int squareIndex){
        this.piece = piece;
        this.target = target;
        this.squareIndex = squareIndex;
    }

    @Override
    public void onStart() {
        piece.position.set(target);
        piece.visible = true;
    }

    @Override
    public void onComplete() {
        piece.setSquare(squareIndex);
    }
}
