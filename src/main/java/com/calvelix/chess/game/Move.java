package com.calvelix.chess.game;

/**
 * A move as played on a Board: the MoveRecord (squares, pieces, type, SAN and coordinates) plus a
 * comment. Moves made by LegalMoveGenerator carry their SAN; coordinates are derived from the
 * squares and type when the record has none.
 */
public class Move {
    private final MoveRecord record;
    private String comment;

    public Move(MoveRecord record) {
        this.record = record;
    }

    public Move(Move copyFrom) {
        this.record = new MoveRecord();
        record.setFromSquare(copyFrom.getFromSquare());
        record.setToSquare(copyFrom.getToSquare());
        record.setPiece(copyFrom.getPiece());
        record.setCapturedPiece(copyFrom.getCapturedPiece());
        record.setMoveType(copyFrom.getMoveType());
        record.setSan(copyFrom.getSan());
        record.setCoordinates(copyFrom.record.getCoordinates());
        this.comment = copyFrom.comment;
    }

    public Move(int fromSquare, int toSquare, Piece piece, Piece capturedPiece, MoveType moveType) {
        this.record = new MoveRecord();
        record.setFromSquare(fromSquare);
        record.setToSquare(toSquare);
        record.setPiece(piece);
        record.setCapturedPiece(capturedPiece);
        record.setMoveType(moveType);
    }

    public MoveRecord getMoveRecord() {
        return record;
    }

    public int getFromSquare() {
        return record.getFromSquare();
    }

    public int getToSquare() {
        return record.getToSquare();
    }

    public Piece getPiece() {
        return record.getPiece();
    }

    public Piece getCapturedPiece() {
        return record.getCapturedPiece();
    }

    public MoveType getMoveType() {
        return record.getMoveType();
    }

    public String getSan() {
        return record.getSan();
    }

    void setSan(String san) {
        record.setSan(san);
    }

    /**
     * Coordinate (UCI) notation such as "e2e4" or "e7e8q".
     */
    public String getCoordinates() {
        if (record.getCoordinates() == null) {
            String promotion = "";
            if (getMoveType() == MoveType.PROMOTE_KNIGHT) {
                promotion = "n";
            } else if (getMoveType() == MoveType.PROMOTE_BISHOP) {
                promotion = "b";
            } else if (getMoveType() == MoveType.PROMOTE_ROOK) {
                promotion = "r";
            } else if (getMoveType() == MoveType.PROMOTE_QUEEN) {
                promotion = "q";
            }
            record.setCoordinates(MoveNotation.formatSquare(getFromSquare()) + MoveNotation.formatSquare(getToSquare()) + promotion);
        }
        return record.getCoordinates();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Same squares and same promotion piece. Other move types (castling, en passant, double
     * push) and the pieces are not compared, so a move parsed from coordinates matches the
     * legal move it names.
     */
    public boolean matches(Move other) {
        return other != null && getFromSquare() == other.getFromSquare() && getToSquare() == other.getToSquare()
                && promotionOf(this) == promotionOf(other);
    }

    private static MoveType promotionOf(Move move) {
        return move.getMoveType() != null && move.getMoveType().isPromotion() ? move.getMoveType() : MoveType.NORMAL;
    }

    /**
     * Key of the move in the ECO opening tree: from * 64 + to, plus the promotion type's code *
     * 4096 for promotions.
     */
    public int getKey() {
        return getFromSquare() * 64 + getToSquare() + promotionOf(this).getCode() * 4096;
    }

    @Override
    public String toString() {
        return getSan() != null ? getSan() : getCoordinates();
    }
}
