/*
 * Fills one SearchLimits through chained calls that each return this builder, and build hands back
 * that object. The setters can be called in any order, and a later call to the same setter
 * overwrites the earlier value.
 */
package com.calvelix.chess.engine;

public class SearchLimitsBuilder {

    /**
     * Made once in the constructor and never replaced, so every setter writes into this single
     * object.
     */
    private SearchLimits limits;

    public SearchLimitsBuilder() {
        this.limits = new SearchLimits();
    }

    /**
     * No builder call clears the flag once it is set.
     */
    public SearchLimitsBuilder infinite() {
        limits.setInfinite(true);
        return this;
    }

    public SearchLimitsBuilder depth(long depth) {
        limits.setDepth(depth);
        return this;
    }

    public SearchLimitsBuilder nodes(long nodes) {
        limits.setNodes(nodes);
        return this;
    }

    public SearchLimitsBuilder moveTime(long moveTime) {
        limits.setMoveTime(moveTime);
        return this;
    }

    public SearchLimitsBuilder skillLevel(int skillLevel) {
        limits.setSkillLevel(skillLevel);
        return this;
    }

    /**
     * Move time is set separately through moveTime; all four arguments are long, so a swapped
     * order still compiles.
     */
    public SearchLimitsBuilder clocks(long whiteTime, long blackTime, long whiteIncrement, long blackIncrement) {
        limits.setWhiteTime(whiteTime);
        limits.setBlackTime(blackTime);
        limits.setWhiteIncrement(whiteIncrement);
        limits.setBlackIncrement(blackIncrement);

        return this;
    }

    /**
     * Returns the same instance, not a copy: calling build twice gives one object, and builder
     * calls made after build still change it.
     */
    public SearchLimits build() {
        return limits;
    }
}
