package com.calvelix.chess.tournament;

import java.util.Collection;

/**
 * Per-engine averages with the underlying results, as returned by Tournament.getRankings.
 */
public interface EngineSummary {
    EngineEntry getEngine();

    float getAverageScore();

    float getAverageTime();

    Collection<EngineResult> getResults();
}
