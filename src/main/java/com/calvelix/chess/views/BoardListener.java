/*
 * Callbacks for selecting, moving and releasing on a board; the last two also carry a cell.
 */
package com.calvelix.chess.views;

public interface BoardListener {
	void onSelected(Object data);
	void onReleased(Object data, int cell);
	void onMoved(Object data, int cell);
}
