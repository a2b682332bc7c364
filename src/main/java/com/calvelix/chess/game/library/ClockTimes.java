package com.calvelix.chess.game.library;

/**
 * One side's clock in a server game, in milliseconds: the time left at the last move, the time
 * left now, and the length of the last move.
 */
public class ClockTimes {
    private long lastMillis;
    private long currentMillis;
    private long lastMoveMillis;

    public ClockTimes() {
    }

    public void setLastMillis(long lastMillis) { this.lastMillis = lastMillis; }

    public void setCurrentMillis(long currentMillis) { this.currentMillis = currentMillis; }

    public void setLastMoveMillis(long lastMoveMillis) { this.lastMoveMillis = lastMoveMillis; }

    public long getRemainingMillis() { return currentMillis; }

    /**
     * Reads a clock text "m:ss" or "h:mm:ss" into milliseconds, e.g. "1:02:05" gives 3725000.
     */
    public static long parse(String text) {
        long seconds = 0;
        for (String part : text.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part);
        }
        return seconds * 1000L;
    }
}
