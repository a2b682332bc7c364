package com.calvelix.chess.game.library;

import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.Side;

import java.util.Date;

/**
 * The state of a server game: clocks, side to move, the move counter, the position as FEN, the
 * moves played so far and the last move.
 */
public class GameDetails {
    private Date startTime;
    private Date endTime;
    private ClockTimes whitePlayer;
    private ClockTimes blackPlayer;
    private Side colorType;
    private int moveCount;
    private String description;
    private String notes;
    private Move variant;
    private int whiteRemaining;
    private int blackRemaining;

    public GameDetails() {
    }

    public void setStartTime(Date startTime) { this.startTime = startTime; }

    /** When the last move was made; null before the first. */
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }

    public ClockTimes getWhitePlayer() { return whitePlayer; }
    public void setWhitePlayer(ClockTimes whitePlayer) { this.whitePlayer = whitePlayer; }

    public ClockTimes getBlackPlayer() { return blackPlayer; }
    public void setBlackPlayer(ClockTimes blackPlayer) { this.blackPlayer = blackPlayer; }

    public Side getSideToMove() { return colorType; }
    public void setColorType(Side colorType) { this.colorType = colorType; }

    /**
     * The move number, which also counts the game's updates.
     */
    public int getId() { return moveCount; }
    public void setMoveCount(int moveCount) { this.moveCount = moveCount; }

    /** The position as FEN. */
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /** The moves played, in coordinate form, separated by commas. */
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }

    /** The last move; null before the first. */
    public Move getVariant() { return variant; }
    public void setVariant(Move variant) { this.variant = variant; }

    /** Takebacks white has asked for. */
    public int getWhiteRemaining() { return whiteRemaining; }
    public void setWhiteRemaining(int whiteRemaining) { this.whiteRemaining = whiteRemaining; }

    /** Takebacks black has asked for. */
    public int getBlackRemaining() { return blackRemaining; }
    public void setBlackRemaining(int blackRemaining) { this.blackRemaining = blackRemaining; }
}
