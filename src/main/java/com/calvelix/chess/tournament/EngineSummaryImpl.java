package com.calvelix.chess.tournament;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The total and count are taken as given by the caller; nothing here computes them from the results list.
 */
public class EngineSummaryImpl implements EngineSummary {
    private final EngineEntry engine;
    private final float totalScore;
    private final float gameCount;
    private final List<EngineResult> results;
    
    public EngineSummaryImpl(EngineEntry engine, float totalScore, float gameCount,
            Collection<EngineResult> results) {
        this.engine = engine;
        this.totalScore = totalScore;
        this.gameCount = gameCount;
        // Copied so that later changes to the caller's collection do not affect this summary.
        this.results = new ArrayList<>(results);
    }
    
    /**
     * @return the engine
     */
    public EngineEntry getEngine() {
        return engine;
    }

    /**
     * @return the totalScore
     */
    public float getTotalScore() {
        return totalScore;
    }

    /**
     * @return the gameCount
     */
    public float getGameCount() {
        return gameCount;
    }

    /**
     * @return the results
     */
    public Collection<EngineResult> getResults() {
        // Returns a fresh copy each call; callers cannot modify the stored list.
        return new ArrayList<>(results);
    }
}
