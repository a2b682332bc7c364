package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;

import java.util.Collection;

/**
 * Score, time and game results recorded for one engine.
 */
public interface EngineResult {
    EngineEntry getEngine();

    float getScore();

    float getTime();

    Collection<GameResult> getMoves();
}
