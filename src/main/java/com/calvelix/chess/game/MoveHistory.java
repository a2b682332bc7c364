package com.calvelix.chess.game;

import java.util.Set;

/**
 * Narrows a move's SAN down to what tells it apart from the other candidate moves.
 */
public abstract class MoveHistory {
    /**
     * When another candidate moves the same kind of piece (not a pawn or king) to the same square,
     * adds the origin file to chosen's SAN, or the rank when the file is shared, or both when both
     * are shared, as in "Nbd2", "R1e2" or "Qh4e1".
     */
    public static void narrowTo(Set<Move> candidates, Move chosen) {
        Piece piece = chosen.getPiece();
        String san = chosen.getSan();
        if (san == null || san.startsWith("O-O") || piece == Piece.WHITE_PAWN || piece == Piece.BLACK_PAWN
                || piece == Piece.WHITE_KING || piece == Piece.BLACK_KING) {
            return;
        }
        int from = chosen.getFromSquare();
        boolean ambiguous = false, sameFile = false, sameRank = false;
        for (Move other : candidates) {
            if (other != chosen && other.getPiece() == piece && other.getToSquare() == chosen.getToSquare()
                    && other.getFromSquare() != from) {
                ambiguous = true;
                sameFile |= MoveNotation.fileOf(other.getFromSquare()) == MoveNotation.fileOf(from);
                sameRank |= MoveNotation.rankOf(other.getFromSquare()) == MoveNotation.rankOf(from);
            }
        }
        if (!ambiguous) {
            return;
        }
        String origin;
        if (!sameFile) {
            origin = MoveNotation.fileName(MoveNotation.fileOf(from));
        } else if (!sameRank) {
            origin = MoveNotation.rankName(MoveNotation.rankOf(from));
        } else {
            origin = MoveNotation.formatSquare(from);
        }
        chosen.setSan(san.substring(0, 1) + origin + san.substring(1));
    }
}
