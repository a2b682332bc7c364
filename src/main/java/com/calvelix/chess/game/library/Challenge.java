/*
 * Carries a server challenge's fields as plain get/set pairs, with no checks on any value.
 */
package com.calvelix.chess.game.library;

import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;

import java.util.Date;

/**
 * A challenge from one player to another, as the server sends it.
 */
public class Challenge {
    private long id;
    private Date createdTime;
    private String sourcePlayer;
    private String destinationPlayer;
    private Side colorType;
    private GameType gameType;
    private boolean timed;
    private boolean rated;
    private boolean privateGame;
    private int initialTimeMin;
    /**
     * The units differ: whole minutes for the start and whole seconds for the increment, while
     * ChessClock counts milliseconds. For example, 5 and 3 come to 300000 and 3000 ms.
     */
    private int incrementTimeSec;

    /**
     * Leaves every field at its default: zero id and times, false flags, and null time, names,
     * colour and game type.
     */
    public Challenge() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /**
     * Returns the stored Date object itself, so changing it changes this challenge.
     */
    public Date getCreatedTime() { return createdTime; }
    public void setCreatedTime(Date createdTime) { this.createdTime = createdTime; }

    public String getSourcePlayer() { return sourcePlayer; }
    public void setSourcePlayer(String sourcePlayer) { this.sourcePlayer = sourcePlayer; }

    public String getDestinationPlayer() { return destinationPlayer; }
    public void setDestinationPlayer(String destinationPlayer) { this.destinationPlayer = destinationPlayer; }

    /**
     * The colour the challenger asked for; NONE for no preference.
     */
    public Side getColorType() { return colorType; }
    public void setColorType(Side colorType) { this.colorType = colorType; }

    public GameType getGameType() { return gameType; }
    public void setGameType(GameType gameType) { this.gameType = gameType; }

    /**
     * This is true only once a non-null GameType has been set. GameType.fromLabel gives null for
     * an unknown label, and storing that result leaves this false.
     */
    public boolean hasGameType() { return gameType != null; }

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
}
