/*
 * Holds the values taken from one FICS style-12 board line and turns them into a GameSummary.
 * Callers fill the fields through the setters; a castle method sets the king's squares and the
 * castling type in one call. getGameSummary then builds the id, players and time control, a FEN
 * string from the eight board rows and the flags, and both clocks. It also adds a Move record when
 * a previous move is present. Nothing is validated here, and every board row must be set before
 * getGameSummary runs.
 */
package com.calvelix.chess.servers.freechess;

import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveRecord;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.ClockTimes;
import com.calvelix.chess.game.library.GameDetails;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.TimeControl;

import java.util.Date;

/**
 * The fields of one FICS style-12 board line. getGameType turns them into the GameSummary that the
 * JSON server would send for the same position.
 */
class GameState {
    /** Ranks 8 to 1, each eight characters, files a to h, "-" for an empty square. */
    private final String[] boardRows = new String[8];
    /** The side to move. */
    private Side colorType;
    /** File (0 to 7) of a pawn that just moved two squares, -1 for none. */
    private int doublePushFile = -1;
    /**
     * The four castling rights, written by toFen in the order K, Q, k, q; with all four false the
     * FEN rights field is "-".
     */
    private boolean whiteKingSideCastle;
    private boolean whiteQueenSideCastle;
    private boolean blackKingSideCastle;
    private boolean blackQueenSideCastle;
    /**
     * Written unchanged as the FEN halfmove-clock field.
     */
    private int halfMoveClock;
    private int id;
    private String sourcePlayer;
    private String destinationPlayer;
    /**
     * Minutes and seconds of the time control; when both are 0 the TimeControl is marked untimed.
     */
    private int initialTimeMin;
    private int incrementTimeSec;
    private int whiteStrength;
    private int blackStrength;
    /**
     * Remaining time of each side, sent as the clock's current value.
     */
    private long whiteClockMillis;
    private long blackClockMillis;
    /**
     * Starting time of each side, sent as the clock's last value next to the remaining time.
     */
    private long whiteInitialClockMillis;
    private long blackInitialClockMillis;
    /**
     * Feeds the FEN fullmove number as plyCount / 2 + 1.
     */
    private int plyCount;
    /**
     * Piece, squares and promotion letter of the previous move; the squares are algebraic names
     * such as "e2", which MoveNotation.squareIndex turns into indices.
     */
    private Piece movedPiece;
    private String fromSquare;
    private String toSquare;
    private String promotion;
    /**
     * Null unless a castle method ran; once set, it is used as the move type instead of
     * promotionType.
     */
    private MoveType castling;
    private boolean legal;
    /**
     * Used both as the game's created time and as the time of the last move.
     */
    private Date createdTime;
    private String lastMove;
    private boolean flipped;

    /**
     * Row 0 is rank 8 and row 7 is rank 1; toFen reads all eight rows, so a row left null makes it
     * fail.
     */
    public void setBoardRow(int row, String text) { boardRows[row] = text; }
    public Side getColorType() { return colorType; }
    public void setColorType(Side colorType) { this.colorType = colorType; }
    /**
     * Pass -1 when no pawn has just moved two squares.
     */
    public void setDoublePushFile(int doublePushFile) { this.doublePushFile = doublePushFile; }
    public void setWhiteKingSideCastle(boolean value) { whiteKingSideCastle = value; }
    public void setWhiteQueenSideCastle(boolean value) { whiteQueenSideCastle = value; }
    public void setBlackKingSideCastle(boolean value) { blackKingSideCastle = value; }
    public void setBlackQueenSideCastle(boolean value) { blackQueenSideCastle = value; }
    public void setHalfMoveClock(int halfMoveClock) { this.halfMoveClock = halfMoveClock; }
    public void setId(int id) { this.id = id; }
    /** White's name. */
    public void setSourcePlayer(String sourcePlayer) { this.sourcePlayer = sourcePlayer; }
    /** Black's name. */
    public void setDestinationPlayer(String destinationPlayer) { this.destinationPlayer = destinationPlayer; }
    public void setInitialTimeMin(int initialTimeMin) { this.initialTimeMin = initialTimeMin; }
    public void setIncrementTimeSec(int incrementTimeSec) { this.incrementTimeSec = incrementTimeSec; }
    /** Material strength. */
    public void setWhiteStrength(int whiteStrength) { this.whiteStrength = whiteStrength; }
    public void setBlackStrength(int blackStrength) { this.blackStrength = blackStrength; }
    public long getWhiteClockMillis() { return whiteClockMillis; }
    public void setWhiteClockMillis(long millis) { whiteClockMillis = millis; }
    public long getBlackClockMillis() { return blackClockMillis; }
    public void setBlackClockMillis(long millis) { blackClockMillis = millis; }
    public void setWhiteInitialClockMillis(long millis) { whiteInitialClockMillis = millis; }
    public void setBlackInitialClockMillis(long millis) { blackInitialClockMillis = millis; }
    /** Half-moves played. */
    public void setPlyCount(int plyCount) { this.plyCount = plyCount; }
    public void setMovedPiece(Piece movedPiece) { this.movedPiece = movedPiece; }
    public void setFromSquare(String fromSquare) { this.fromSquare = fromSquare; }
    public void setToSquare(String toSquare) { this.toSquare = toSquare; }
    /** Promotion piece letter. */
    public void setPromotion(String promotion) { this.promotion = promotion; }
    /** True when the line carries a previous move. */
    public void setLegal(boolean legal) { this.legal = legal; }
    public void setCreatedTime(Date createdTime) { this.createdTime = createdTime; }
    /** The previous move in short algebraic notation. */
    public void setLastMove(String lastMove) { this.lastMove = lastMove; }
    public void setFlipped(boolean flipped) { this.flipped = flipped; }

    public void castleWhiteKingSide() { castle(MoveType.KING_SIDE_CASTLE, Piece.WHITE_KING, "e1", "g1"); }
    public void castleBlackKingSide() { castle(MoveType.KING_SIDE_CASTLE, Piece.BLACK_KING, "e8", "g8"); }
    public void castleWhiteQueenSide() { castle(MoveType.QUEEN_SIDE_CASTLE, Piece.WHITE_KING, "e1", "c1"); }
    public void castleBlackQueenSide() { castle(MoveType.QUEEN_SIDE_CASTLE, Piece.BLACK_KING, "e8", "c8"); }

    /**
     * Records the move as a king move between the two squares together with its castling type, so
     * the Move built in getGameSummary carries KING_SIDE_CASTLE or QUEEN_SIDE_CASTLE rather than
     * NORMAL.
     */
    private void castle(MoveType type, Piece king, String from, String to) {
        castling = type;
        movedPiece = king;
        fromSquare = from;
        toSquare = to;
    }

    /**
     * The position as a GameSummary: id, players, time control and the details (side to move, FEN,
     * clocks, last move, time of the update). The details keep move number 0: the ply count goes down after
     * a takeback, and boards arrive in order, so each is applied.
     */
    public GameSummary getGameSummary() {
        GameSummary game = new GameSummary();
        game.setId(id);
        game.setWhitePlayer(sourcePlayer);
        game.setBlackPlayer(destinationPlayer);
        game.setCreatedTime(createdTime);

        TimeControl timeControl = new TimeControl();
        // A game counts as timed if either value is positive: 0 0 is untimed, while 0 2 or 3 0 is
        // timed.
        timeControl.setTimed(initialTimeMin > 0 || incrementTimeSec > 0);
        timeControl.setInitialTime(initialTimeMin);
        timeControl.setIncrement(incrementTimeSec);
        game.setTimeControl(timeControl);

        GameDetails details = new GameDetails();
        details.setSideToMove(colorType);
        details.setFen(toFen());
        // Each clock pairs the starting time with the time now left.
        details.setWhiteClock(clock(whiteInitialClockMillis, whiteClockMillis));
        details.setBlackClock(clock(blackInitialClockMillis, blackClockMillis));
        details.setLastMoveTime(createdTime);
        // A Move is added only when the line carried a previous move and its from-square was set;
        // otherwise the details keep no last move.
        if (legal && fromSquare != null) {
            MoveRecord record = new MoveRecord();
            record.setFromSquare(MoveNotation.squareIndex(fromSquare));
            record.setToSquare(MoveNotation.squareIndex(toSquare));
            record.setPiece(movedPiece);
            // Castling takes precedence over promotion; with neither, the move type is NORMAL.
            record.setMoveType(castling != null ? castling : promotionType());
            record.setSan(lastMove);
            details.setLastMove(new Move(record));
        }
        game.setGameDetails(details);
        return game;
    }

    private static ClockTimes clock(long initialMillis, long millis) {
        ClockTimes clock = new ClockTimes();
        clock.setLastMillis(initialMillis);
        clock.setCurrentMillis(millis);
        return clock;
    }

    /**
     * Maps the first letter of the promotion, in either case, to a move type: n, b and r give
     * knight, bishop and rook, any other letter gives queen, and null gives NORMAL.
     */
    private MoveType promotionType() {
        if (promotion == null) {
            return MoveType.NORMAL;
        }
        switch (Character.toLowerCase(promotion.charAt(0))) {
            case 'n': return MoveType.PROMOTE_KNIGHT;
            case 'b': return MoveType.PROMOTE_BISHOP;
            case 'r': return MoveType.PROMOTE_ROOK;
            default: return MoveType.PROMOTE_QUEEN;
        }
    }

    /**
     * Builds the six FEN fields: piece placement from the rows, side to move, castling rights, en
     * passant square, halfmove clock and fullmove number.
     */
    private String toFen() {
        StringBuilder fen = new StringBuilder();
        for (int row = 0; row < 8; row++) {
            // Runs of "-" are counted and written as one digit before the next piece or at the
            // row's end, so "----P---" becomes "4P3" and "--------" becomes "8".
            int empty = 0;
            for (char c : boardRows[row].toCharArray()) {
                if (c == '-') {
                    empty++;
                } else {
                    if (empty > 0) {
                        fen.append(empty);
                        empty = 0;
                    }
                    fen.append(c);
                }
            }
            if (empty > 0) {
                fen.append(empty);
            }
            // Rows are joined with "/", and the last row is followed by a space before the side to
            // move.
            fen.append(row < 7 ? "/" : " ");
        }
        fen.append(colorType == Side.BLACK ? "b " : "w ");
        String rights = (whiteKingSideCastle ? "K" : "") + (whiteQueenSideCastle ? "Q" : "")
                + (blackKingSideCastle ? "k" : "") + (blackQueenSideCastle ? "q" : "");
        fen.append(rights.isEmpty() ? "-" : rights).append(' ');
        if (doublePushFile >= 0) {
            // The en passant square lies behind the pawn that just moved: with Black to move,
            // White pushed, so file e gives "e3"; with White to move, the rank is 6.
            fen.append((char) ('a' + doublePushFile)).append(colorType == Side.BLACK ? '3' : '6');
        } else {
            fen.append('-');
        }
        // Fullmove number from plies: 0 or 1 ply gives 1, and 2 or 3 plies give 2.
        fen.append(' ').append(halfMoveClock).append(' ').append(plyCount / 2 + 1);
        return fen.toString();
    }
}
