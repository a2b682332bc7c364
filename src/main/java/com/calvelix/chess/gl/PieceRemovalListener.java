/*
 * Callback invoked once a piece's lift-off animation has finished.
 */
package com.calvelix.chess.gl;

public interface PieceRemovalListener {

    void onPieceRemoved(ChessPiece piece);
}
