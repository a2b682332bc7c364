/*
 * Holds the limits for one engine search: an infinite flag, depth, node count, move time, each
 * side's clock and increment, and a skill level. It is filled through the builder from create(),
 * and its setters keep it open to change afterwards.
 */
package com.calvelix.chess.engine;

public class SearchLimits {

    /**
     * A new instance starts with every field at its Java default, false or 0, so any limit that is
     * never set reads back as 0.
     */
    private boolean infinite;
    private long depth;

    private long nodes;
    private long moveTime;
    /**
     * whiteTime, blackTime and the two increments are only set together through
     * SearchLimitsBuilder.clocks.
     */
    private long whiteTime;
    private long blackTime;
    private long whiteIncrement;

    private long blackIncrement;

    private int skillLevel;

    /**
     * Each call makes a new builder wrapping a new SearchLimits, so separate builds never share
     * state.
     */
    public static SearchLimitsBuilder create() {
        return new SearchLimitsBuilder();
    }

    public boolean isInfinite() {
        return infinite;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public long getDepth() {
        return depth;
    }

    public void setDepth(long depth) {
        this.depth = depth;
    }

    public long getNodes() {
        return nodes;
    }

    public void setNodes(long nodes) {
        this.nodes = nodes;
    }

    public long getMoveTime() {
        return moveTime;
    }

    public void setMoveTime(long moveTime) {
        this.moveTime = moveTime;
    }

    public long getWhiteTime() {
        return whiteTime;
    }

    public void setWhiteTime(long whiteTime) {
        this.whiteTime = whiteTime;
    }

    public long getBlackTime() {
        return blackTime;
    }

    public void setBlackTime(long blackTime) {
        this.blackTime = blackTime;
    }

    public long getWhiteIncrement() {
        return whiteIncrement;
    }

    public void setWhiteIncrement(long whiteIncrement) {
        this.whiteIncrement = whiteIncrement;
    }

    public long getBlackIncrement() {
        return blackIncrement;
    }

    public void setBlackIncrement(long blackIncrement) {
        this.blackIncrement = blackIncrement;
    }

    public int getSkillLevel() {
        return skillLevel;
    }

    public void setSkillLevel(int skillLevel) {
        this.skillLevel = skillLevel;
    }
}
