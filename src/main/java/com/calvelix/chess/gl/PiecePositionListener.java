/*
 * Forwards each point the MoveAnimator produces to the piece's position, so the piece follows the
 * animated path.
 */
package com.calvelix.chess.gl;

import com.calvelix.chess.gl.scene.Movable;
import com.calvelix.chess.math.Vector3;

class PiecePositionListener implements Movable {

    final ChessPiece piece;

    PiecePositionListener(ChessPiece piece){
        this.piece = piece;
    }

    @Override
    public void translate(Vector3 point) {
        piece.setPosition(point.x, point.y, point.z);
    }
}
