package com.calvelix.chess.tournament;

import com.calvelix.chess.game.GameResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable; the collection passed in is copied, and getMoves returns a further copy.
 */
public class EngineResultImpl implements EngineResult {
    private final EngineEntry engine;
    private final float score;
    private final float time;
    /**
     * Stored on construction but not exposed through the EngineResult interface.
     */
    private final int rank;
    private final List<GameResult> moves;
    
    public EngineResultImpl(EngineEntry engine, float score, float time, int rank,
            Collection<GameResult> moves) {
        this.engine = engine;
        this.score = score;
        this.time = time;
        this.rank = rank;
        this.moves = new ArrayList<>(moves);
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
    public float getTime() {
        return time;
    }

    @Override
    public Collection<GameResult> getMoves() {
        // Returns a fresh copy each call, so callers cannot alter the stored list.
        return new ArrayList<>(moves);
    }
}
