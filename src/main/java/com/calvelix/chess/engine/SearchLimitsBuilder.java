package com.calvelix.chess.engine;

public class SearchLimitsBuilder {

    private SearchLimits limits;

    public SearchLimitsBuilder() {
        this.limits = new SearchLimits();
    }

    public SearchLimitsBuilder infinite() {
        limits.setInfinite(true);
        return this;
    }

    public SearchLimitsBuilder nodes(long nodes) {
        limits.setNodes(nodes);
        return this;
    }

    public SearchLimitsBuilder timeLimit(long timeLimit) {
        limits.setTimeLimit(timeLimit);
        return this;
    }

    public SearchLimitsBuilder whiteTime(long whiteTime) {
        limits.setWhiteTime(whiteTime);
        return this;
    }

    public SearchLimitsBuilder depth(int depth) {
        limits.setDepth(depth);
        return this;
    }

    /**
     * White time is set separately through whiteTime; all four arguments are long, so a swapped
     * order still compiles.
     */
    public SearchLimitsBuilder clocks(long blackTime, long whiteIncrement, long blackIncrement, long moveTime) {
        limits.setBlackTime(blackTime);
        limits.setWhiteIncrement(whiteIncrement);
        limits.setBlackIncrement(blackIncrement);
        limits.setMoveTime(moveTime);

        return this;
    }

    /**
     * Returns the wrapped object itself: later builder calls still change it, and repeated build
     * calls share one instance.
     */
    public SearchLimits build() {
        return limits;
    }
}
