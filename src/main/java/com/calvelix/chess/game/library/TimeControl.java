package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameType;

/**
 * A server game's settings: timing, rating, privacy and the clock (minutes plus seconds per move).
 */
public class TimeControl {
    private boolean timed;
    private boolean rated;
    private boolean privateGame;
    private GameType gameType;
    private int initialTime;
    private int increment;

    public TimeControl() {
    }

    public boolean isTimed() { return timed; }
    public void setTimed(boolean timed) { this.timed = timed; }

    public boolean isRated() { return rated; }
    public void setRated(boolean rated) { this.rated = rated; }

    public void setPrivateGame(boolean privateGame) { this.privateGame = privateGame; }

    public GameType getGameType() { return gameType; }
    public void setGameType(GameType gameType) { this.gameType = gameType; }

    /** Minutes per side at the start. */
    public int getInitialTime() { return initialTime; }
    public void setInitialTime(int initialTime) { this.initialTime = initialTime; }

    /** Seconds added per move. */
    public int getIncrement() { return increment; }
    public void setIncrement(int increment) { this.increment = increment; }
}
