/*
 * Records one engine search with its engine, an optional label and a start time taken at
 * construction; getConfig reads the engine's current config rather than a copy.
 */
package com.calvelix.chess.engine;

import com.calvelix.chess.engine.config.EngineConfig;

public class EngineSearch {

    private String label;
    private EngineState2 state;
    private long startTime;
    private ChessEngine engine;

    public EngineSearch(EngineState2 state, ChessEngine engine) {
        this.state = state;
        this.startTime = System.nanoTime();
        this.engine = engine;
    }

    public EngineSearch(EngineState2 state, ChessEngine engine, String label) {
        this(state, engine);
        this.label = label;
    }

    public long getElapsedSeconds() {
        // Integer division truncates, so 2.9 seconds reads as 2.
        return (System.nanoTime() - startTime) / 1000000000;
    }

    public EngineConfig getConfig() {
        return engine.getConfig();
    }

    public ChessEngine getEngine() {
        return engine;
    }

    public String getLabel() {
        return label;
    }
}
