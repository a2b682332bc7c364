package com.calvelix.chess.game.library;

import java.util.Date;

/**
 * A server game as listed or followed: the players and their ratings, the settings, the current
 * state and, once it is over, the result.
 */
public class GameSummary {
    private long id;
    private Date createdTime;
    private boolean active;
    private String whitePlayer;
    private String blackPlayer;
    private int whiteRating;
    private int blackRating;
    private TimeControl timeControl;
    private GameDetails gameDetails;
    private PlayerRef result;

    public GameSummary() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public Date getCreatedTime() { return createdTime; }
    public void setCreatedTime(Date createdTime) { this.createdTime = createdTime; }

    public void setActive(boolean active) { this.active = active; }

    public String getWhitePlayer() { return whitePlayer; }
    public void setWhitePlayer(String whitePlayer) { this.whitePlayer = whitePlayer; }

    public String getBlackPlayer() { return blackPlayer; }
    public void setBlackPlayer(String blackPlayer) { this.blackPlayer = blackPlayer; }

    /** White's rating. */
    public int getWhiteRating() { return whiteRating; }
    public void setWhiteRating(int whiteRating) { this.whiteRating = whiteRating; }

    /** Black's rating. */
    public int getBlackRating() { return blackRating; }
    public void setBlackRating(int blackRating) { this.blackRating = blackRating; }

    public TimeControl getTimeControl() { return timeControl; }
    public void setTimeControl(TimeControl timeControl) { this.timeControl = timeControl; }

    public GameDetails getGameDetails() { return gameDetails; }
    public void setGameDetails(GameDetails gameDetails) { this.gameDetails = gameDetails; }

    /** The result; null while the game goes on. */
    public PlayerRef getResult() { return result; }
    public void setResult(PlayerRef result) { this.result = result; }

    /**
     * Player names compare ignoring case, as the servers treat them.
     */
    public boolean hasPlayer(String userName) {
        return userName != null && (userName.equalsIgnoreCase(whitePlayer) || userName.equalsIgnoreCase(blackPlayer));
    }

    /**
     * The other player's name: black for the white player, white for anyone else.
     */
    public String getOpponent(String userName) {
        return userName != null && userName.equalsIgnoreCase(whitePlayer) ? blackPlayer : whitePlayer;
    }
}
