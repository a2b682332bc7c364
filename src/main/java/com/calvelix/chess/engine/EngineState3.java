/*
 * Lists the engine's activity states, each paired with a fixed integer code from 0 to 4.
 */
package com.calvelix.chess.engine;

public enum EngineState3 {

    IDLE(0),
    THINK(1),
    HINT(2),
    ANALYSE(3),
    PONDER(4);

    private int code;

    EngineState3(int code) {
        this.code = code;
    }
}
