package com.calvelix.chess.game.library;

import com.calvelix.chess.game.Side;

/**
 * A takeback offer in a game: who asks, who answers, the asker's colour and how many plies.
 */
public class Observation {
    private long playerId;
    private long gameId;
    private String name;
    private String description;
    private Side colorType;
    private int limit;

    public Observation() {
    }

    /** The id of the game the offer is in. */
    public long getPlayerId() { return playerId; }
    public void setPlayerId(long playerId) { this.playerId = playerId; }

    /** The number the server gives the offer. */
    public long getGameId() { return gameId; }
    public void setGameId(long gameId) { this.gameId = gameId; }

    /** The player asking for the takeback. */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The player asked. */
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /** The asking player's colour. */
    public Side getColorType() { return colorType; }
    public void setColorType(Side colorType) { this.colorType = colorType; }

    /** The plies to take back. */
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
}
