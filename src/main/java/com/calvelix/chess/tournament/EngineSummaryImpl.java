package com.calvelix.chess.tournament;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The averages are taken as given by the caller; nothing here computes them from the results list.
 */
public class EngineSummaryImpl implements EngineSummary {
    private final EngineEntry engine;
    private final float averageScore;
    private final float averageTime;
    private final List<EngineResult> results;
    
    public EngineSummaryImpl(EngineEntry engine, float averageScore, float averageTime,
            Collection<EngineResult> results) {
        this.engine = engine;
        this.averageScore = averageScore;
        this.averageTime = averageTime;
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
     * @return the averageScore
     */
    public float getAverageScore() {
        return averageScore;
    }

    /**
     * @return the averageTime
     */
    public float getAverageTime() {
        return averageTime;
    }

    /**
     * @return the results
     */
    public Collection<EngineResult> getResults() {
        // Returns a fresh copy each call; callers cannot modify the stored list.
        return new ArrayList<>(results);
    }
}
