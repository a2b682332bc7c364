/*
 * Holds one open seek as a bean: who posted it and when, the seeker's rating, the game's type,
 * colour, timing, rated and private flags, the clock, and the rating bounds an opponent must meet.
 * The rating is the one nullable number. It is boxed so that an unknown rating can be told from
 * zero. The game type can also be null, and hasGameType tests for that.
 */
package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;

import java.util.Date;

/**
 * An open seek: a player's offer to play anyone whose rating lies within the bounds.
 */
public class SeekRequest {
    private long id;
    private Date createdTime;
    private String sourcePlayer;
    /**
     * Boxed, so null means unknown; the full constructor autoboxes its int argument, so a seek
     * built that way always has a rating.
     */
    private Integer rating;
    private GameType gameType;
    private Side colorType;
    private boolean timed;
    private boolean rated;
    private boolean privateGame;
    private int initialTimeMin;
    private int incrementTimeSec;
    private int minRating;
    private int maxRating;

    /**
     * Leaves the rating and the object fields null and the rest at zero or false.
     */
    public SeekRequest() {
    }

    /**
     * Takes the bounds before the clock values, unlike the field order, so callers must pass
     * minRating and maxRating ahead of initialTimeMin and incrementTimeSec.
     */
    public SeekRequest(long id, Date createdTime, String sourcePlayer, int rating, GameType gameType, Side colorType,
                       boolean timed, boolean rated, boolean privateGame, int minRating, int maxRating,
                       int initialTimeMin, int incrementTimeSec) {
        this.id = id;
        this.createdTime = createdTime;
        this.sourcePlayer = sourcePlayer;
        this.rating = rating;
        this.gameType = gameType;
        this.colorType = colorType;
        this.timed = timed;
        this.rated = rated;
        this.privateGame = privateGame;
        this.minRating = minRating;
        this.maxRating = maxRating;
        this.initialTimeMin = initialTimeMin;
        this.incrementTimeSec = incrementTimeSec;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public Date getCreatedTime() { return createdTime; }
    public void setCreatedTime(Date createdTime) { this.createdTime = createdTime; }

    public String getSourcePlayer() { return sourcePlayer; }
    public void setSourcePlayer(String sourcePlayer) { this.sourcePlayer = sourcePlayer; }

    /**
     * The seeker's rating; null when unknown.
     */
    public Integer getRating() { return rating; }
    public void setRating(Integer rating) { this.rating = rating; }

    public GameType getGameType() { return gameType; }
    public void setGameType(GameType gameType) { this.gameType = gameType; }

    /**
     * True when a game type is set, so a caller can skip a null type before reading it.
     */
    public boolean hasGameType() { return gameType != null; }

    public Side getColorType() { return colorType; }
    public void setColorType(Side colorType) { this.colorType = colorType; }

    public boolean isTimed() { return timed; }
    public void setTimed(boolean timed) { this.timed = timed; }

    public boolean isRated() { return rated; }
    public void setRated(boolean rated) { this.rated = rated; }

    public boolean isPrivateGame() { return privateGame; }
    public void setPrivateGame(boolean privateGame) { this.privateGame = privateGame; }

    public int getInitialTimeMin() { return initialTimeMin; }
    public void setInitialTimeMin(int initialTimeMin) { this.initialTimeMin = initialTimeMin; }

    public int getIncrementTimeSec() { return incrementTimeSec; }
    public void setIncrementTimeSec(int incrementTimeSec) { this.incrementTimeSec = incrementTimeSec; }

    public int getMinRating() { return minRating; }
    public void setMinRating(int minRating) { this.minRating = minRating; }

    public int getMaxRating() { return maxRating; }
    public void setMaxRating(int maxRating) { this.maxRating = maxRating; }
}
