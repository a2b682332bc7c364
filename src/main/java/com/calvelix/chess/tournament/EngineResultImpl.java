/*
 * Pairs one engine entry with its score, game count, a rank and its game results, all fixed at
 * construction.
 */
package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable; the collection passed in is copied, and getGameResults returns a further copy.
 */
public class EngineResultImpl implements EngineResult {
    private final EngineEntry engine;
    private final float score;
    private final float gameCount;
    private final int rank;
    private final List<GameResult> gameResults;
    
    public EngineResultImpl(EngineEntry engine, float score, float gameCount, int rank,
            Collection<GameResult> gameResults) {
        this.engine = engine;
        this.score = score;
        this.gameCount = gameCount;
        this.rank = rank;
        // A null collection makes this constructor throw NullPointerException from the ArrayList
        // copy.
        this.gameResults = new ArrayList<>(gameResults);
    }

    @Override
    public EngineEntry getEngine() {
        return engine;
    }

    @Override
    public float getScore() {
        return score;
    }

    @Override
    public float getGameCount() {
        return gameCount;
    }

    @Override
    public Collection<GameResult> getGameResults() {
        return new ArrayList<>(gameResults);
    }
}
