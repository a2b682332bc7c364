/*
 * Two ways of showing captured material: pieces taken, or pieces ahead.
 */
package com.calvelix.chess.views;

public enum CapturedPieceView {
	PIECES_CAPTURED,
	PIECES_AHEAD
}
