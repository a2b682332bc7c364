/*
 * Maps the twelve chess pieces and an empty square to integer codes: 0 for empty, 1–6 for white
 * and 7–12 for black. The colour tests are derived from those ranges. Pieces can be parsed from a
 * code or from a letter, where uppercase means white and lowercase means black. Any unknown input
 * gives NONE.
 */
package com.calvelix.chess.game;

public enum Piece {
    NONE(0),

    WHITE_PAWN(1),
    WHITE_KNIGHT(2),
    WHITE_BISHOP(3),
    WHITE_ROOK(4),
    WHITE_QUEEN(5),
    WHITE_KING(6),

    BLACK_PAWN(7),
    BLACK_KNIGHT(8),
    BLACK_BISHOP(9),
    BLACK_ROOK(10),
    BLACK_QUEEN(11),
    BLACK_KING(12);

    private final int code;

    Piece(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Relies on the white codes staying contiguous from 1 to 6; renumbering the constants would
     * break both colour tests.
     */
    public boolean isWhite() {
        return code >= 1 && code <= 6;
    }

    public boolean isBlack() {
        return code >= 7 && code <= 12;
    }

    /**
     * NONE is neither colour, so the result is false whenever either square is empty, as well as
     * for two pieces of the same colour.
     */
    public boolean isOpponentOf(Piece other) {
        return (isBlack() && other.isWhite()) || (isWhite() && other.isBlack());
    }

    public boolean isEmpty() {
        return code == 0;
    }

    /**
     * Scans every constant, so fromCode(9) gives BLACK_BISHOP and fromCode(13) or any negative
     * value gives NONE.
     */
    public static Piece fromCode(int code) {
        for (Piece piece : Piece.values()) {
            if (piece.getCode() == code) {
                return piece;
            }
        }

        return NONE;
    }

    public static Piece fromSymbol(char c) {
        switch (c) {
            case 'K':
                return WHITE_KING;
            case 'Q':
                return WHITE_QUEEN;
            case 'R':
                return WHITE_ROOK;
            case 'B':
                return WHITE_BISHOP;
            case 'N':
                return WHITE_KNIGHT;
            case 'P':
                return WHITE_PAWN;

            case 'k':
                return BLACK_KING;
            case 'q':
                return BLACK_QUEEN;
            case 'r':
                return BLACK_ROOK;
            case 'b':
                return BLACK_BISHOP;
            case 'n':
                return BLACK_KNIGHT;
            case 'p':
                return BLACK_PAWN;

            default:
                return NONE;
        }
    }
}
