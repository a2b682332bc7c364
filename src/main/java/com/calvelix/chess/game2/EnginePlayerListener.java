/*
 * Receives each event from an EnginePlayer, together with the state the player held before the
 * event.
 */
package com.calvelix.chess.game2;

import com.calvelix.chess.engine.EngineEventType;
import com.calvelix.chess.engine.EngineState3;

public interface EnginePlayerListener {

    void onPlayerEvent(EnginePlayer player, EngineEventType eventType, EngineState3 oldState,
                       Object value1, Object value2);
}
