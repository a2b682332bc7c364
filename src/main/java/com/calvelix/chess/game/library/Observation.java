package com.calvelix.chess.game.library;

import com.calvelix.chess.game.Side;

/**
 * A takeback offer in a game: who asks, who answers, the asker's colour and how many plies.
 */
public class Observation {
    private long gameId;
    private long offerNumber;
    private String requesterName;
    private String responderName;
    private Side colorType;
    private int plyCount;

    public Observation() {
    }

    /** The id of the game the offer is in. */
    public long getGameId() { return gameId; }
    public void setGameId(long gameId) { this.gameId = gameId; }

    /** The number the server gives the offer. */
    public long getOfferNumber() { return offerNumber; }
    public void setOfferNumber(long offerNumber) { this.offerNumber = offerNumber; }

    /** The player asking for the takeback. */
    public String getRequesterName() { return requesterName; }
    public void setRequesterName(String requesterName) { this.requesterName = requesterName; }

    /** The player asked. */
    public String getResponderName() { return responderName; }
    public void setResponderName(String responderName) { this.responderName = responderName; }

    /** The asking player's colour. */
    public Side getColorType() { return colorType; }
    public void setColorType(Side colorType) { this.colorType = colorType; }

    /** The plies to take back. */
    public int getPlyCount() { return plyCount; }
    public void setPlyCount(int plyCount) { this.plyCount = plyCount; }
}
