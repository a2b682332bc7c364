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
    private Date lastMoveTime;
    private ClockTimes whiteClock;
    private ClockTimes blackClock;
    private Side sideToMove;
    private int moveNumber;
    private String fen;
    private String moveList;
    private Move lastMove;
    private int whiteTakebackCount;
    private int blackTakebackCount;

    public GameDetails() {
    }

    public void setStartTime(Date startTime) { this.startTime = startTime; }

    /** When the last move was made; null before the first. */
    public Date getLastMoveTime() { return lastMoveTime; }
    public void setLastMoveTime(Date lastMoveTime) { this.lastMoveTime = lastMoveTime; }

    public ClockTimes getWhiteClock() { return whiteClock; }
    public void setWhiteClock(ClockTimes whiteClock) { this.whiteClock = whiteClock; }

    public ClockTimes getBlackClock() { return blackClock; }
    public void setBlackClock(ClockTimes blackClock) { this.blackClock = blackClock; }

    public Side getSideToMove() { return sideToMove; }
    public void setSideToMove(Side sideToMove) { this.sideToMove = sideToMove; }

    /**
     * The move number, which also counts the game's updates.
     */
    public int getMoveNumber() { return moveNumber; }
    public void setMoveNumber(int moveNumber) { this.moveNumber = moveNumber; }

    /** The position as FEN. */
    public String getFen() { return fen; }
    public void setFen(String fen) { this.fen = fen; }

    /** The moves played, in coordinate form, separated by commas. */
    public String getMoveList() { return moveList; }
    public void setMoveList(String moveList) { this.moveList = moveList; }

    /** The last move; null before the first. */
    public Move getLastMove() { return lastMove; }
    public void setLastMove(Move lastMove) { this.lastMove = lastMove; }

    /** Takebacks white has asked for. */
    public int getWhiteTakebackCount() { return whiteTakebackCount; }
    public void setWhiteTakebackCount(int whiteTakebackCount) { this.whiteTakebackCount = whiteTakebackCount; }

    /** Takebacks black has asked for. */
    public int getBlackTakebackCount() { return blackTakebackCount; }
    public void setBlackTakebackCount(int blackTakebackCount) { this.blackTakebackCount = blackTakebackCount; }
}
