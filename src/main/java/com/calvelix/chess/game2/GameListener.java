/*
 * Callback for game events, each carrying two values that depend on the event.
 */
package com.calvelix.chess.game2;

public interface GameListener {
    void onGameEvent(AbstractChessGame game, GameEvent eventType, Object value1, Object value2);
}
