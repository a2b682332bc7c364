/*
 * Callback that ChessGame runs synchronously for each board event.
 */
package com.calvelix.chess.game;

public interface GameListener
{
	void onEvent(Game source, GameEvent event, Object changes, Object linesOfPlay);
}
