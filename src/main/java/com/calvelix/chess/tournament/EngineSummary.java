package com.calvelix.chess.tournament;

import java.util.Collection;

/**
 * Per-engine total score and game count with the underlying results, as returned by Tournament.getRankings.
 */
public interface EngineSummary {
    EngineEntry getEngine();

    float getTotalScore();

    float getGameCount();

    Collection<EngineResult> getResults();
}
