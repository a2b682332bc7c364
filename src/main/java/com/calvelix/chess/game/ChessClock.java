package com.calvelix.chess.game;

import com.calvelix.chess.game.library.ClockTimes;

/**
 * One side's clock as stored in a Board node: the time used so far, the time remaining, and the
 * length of the side's last turn, all in milliseconds.
 */
public class ChessClock {
    private long elapsedMillis;
    private long remainingMillis;
    private long turnMillis;

    /**
     * An untimed clock: nothing used, nothing remaining.
     */
    public ChessClock() {
        this(0, 0, 0);
    }

    public ChessClock(long remainingMillis) {
        this(0, remainingMillis, 0);
    }

    public ChessClock(long elapsedMillis, long remainingMillis, long turnMillis) {
        this.elapsedMillis = elapsedMillis;
        this.remainingMillis = remainingMillis;
        this.turnMillis = turnMillis;
    }

    public ChessClock(ChessClock copyFrom) {
        this(copyFrom.elapsedMillis, copyFrom.remainingMillis, copyFrom.turnMillis);
    }

    /**
     * A server game's clock: the time it has left now.
     */
    public ChessClock(ClockTimes times) {
        this(0, times.getRemainingMillis(), 0);
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public long getTurnMillis() {
        return turnMillis;
    }
}
