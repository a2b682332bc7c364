package com.calvelix.chess.engine;

/**
 * Describes the current engine state.
 */
public enum EngineState2 {
    /**
     * EngineSearch records one of these at creation.
     */
    IDLE,
    BUSY
}
