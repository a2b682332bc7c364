package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;

import java.util.Collection;

/**
 * Score, game count and game results recorded for one engine.
 */
public interface EngineResult {
    EngineEntry getEngine();

    float getScore();

    float getGameCount();

    Collection<GameResult> getGameResults();
}
