/*
 * Callback for engine events; data2 is null when notifyListeners is given only one value.
 */
package com.calvelix.chess.engine;

public interface EngineListener {

    void onEngineEvent(ChessEngine engine, EngineEventType eventType, Object data, Object data2);
}
