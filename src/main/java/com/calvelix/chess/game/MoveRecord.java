package com.calvelix.chess.game;

/**
 * Holds the details of a single move.
 */
public class MoveRecord {

    /**
     * Every field holds its Java default until set. Squares read as 0, which is also the index of
     * a1. Pieces, type and strings read as null, not Piece.NONE or NORMAL.
     */
    private int         fromSquare;
    private int         toSquare;
    private Piece       piece;
    private Piece       capturedPiece;
    private MoveType    moveType;
    private String      san;
    private String      coordinates;

    /** @return 0-based square index the piece departed from. */
    public int getFromSquare() {
        // There is no range check; any int stored by setFromSquare comes back unchanged.
        return fromSquare;
    }

    /** @param fromSquare 0-based source square index. */
    public void setFromSquare( int fromSquare ) {
        this.fromSquare = fromSquare;
    }

    /** @return 0-based square index the piece landed on. */
    public int getToSquare() {
        return toSquare;
    }

    /** @param toSquare 0-based destination square index. */
    public void setToSquare( int toSquare ) {
        this.toSquare = toSquare;
    }

    /** @return the piece that was moved. */
    public Piece getPiece() {
        return piece;
    }

    /** @param piece the piece that was moved. */
    public void setPiece( Piece piece ) {
        this.piece = piece;
    }

    /** @return the piece that was captured, or {@link Piece#NONE}. */
    public Piece getCapturedPiece() {
        return capturedPiece;
    }

    /** @param capturedPiece the captured piece, or {@link Piece#NONE}. */
    public void setCapturedPiece( Piece capturedPiece ) {
        this.capturedPiece = capturedPiece;
    }

    /** @return the move type (normal, castling, promotion, etc.). */
    public MoveType getMoveType() {
        return moveType;
    }

    /** @param moveType the move type. */
    public void setMoveType( MoveType moveType ) {
        this.moveType = moveType;
    }

    /** @return the SAN string for this move. */
    public String getSan() {
        return san;
    }

    /** @param san Standard Algebraic Notation string for this move. */
    public void setSan( String san ) {
        this.san = san;
    }

    /** @return the coordinate notation string for this move. */
    public String getCoordinates() {
        return coordinates;
    }

    /** @param coordinates coordinate notation string for this move. */
    public void setCoordinates( String coordinates ) {
        this.coordinates = coordinates;
    }

}
