package com.calvelix.chess.game;

/**
 * A Board the set-up screen edits in place (through board.BoardEditor): the four castling boxes,
 * the side-to-move button, the en passant picker and the half-move field each call the setter of
 * that name, and picking up a piece calls removePiece.
 */
public class EditableBoard extends Board {
    public EditableBoard(ChessClock whitePlayer, ChessClock blackPlayer) {
        super(whitePlayer, blackPlayer);
    }

    public EditableBoard(String fen, ChessClock whitePlayer, ChessClock blackPlayer) {
        super(fen, whitePlayer, blackPlayer);
    }

    public EditableBoard(BoardState boardState) {
        super(boardState);
    }

    public EditableBoard(Board clone) {
        super(clone);
    }

    public EditableBoard(Board parent, Move move, ChessClock clock) {
        super(parent, move, clock);
    }

    public EditableBoard(Board parent, Move move, ChessClock whitePlayer, ChessClock blackPlayer) {
        super(parent, move, whitePlayer, blackPlayer);
    }

    /**
     * Empties the board, with White to move and no en passant square.
     */
    @Override
    public void reset() {
        super.reset();
        sideToMove = Side.WHITE;
        enPassantSquare = -1;
        zobristKey = computeZobristKey();
    }

    /**
     * Puts the piece on the square, replacing whatever stood there. Board's constructors also call
     * this while the squares are first filled, when there is nothing to replace yet.
     */
    @Override
    public void setPiece(int index, Piece piece) {
        if (pieceAt(index) == null) {
            super.setPiece(index, piece);
            return;
        }
        clearSquare(index);
        super.setPiece(index, piece);
        zobristKey = computeZobristKey();
    }

    /**
     * Picks up the piece on the square, leaving it empty.
     */
    public void removePiece(int index) {
        clearSquare(index);
        zobristKey = computeZobristKey();
    }

    /** White king-side castling right. */
    public void setWhiteCastleKingside(boolean enabled) {
        setCastlingRight(1, enabled);
    }

    /** White queen-side castling right. */
    public void setWhiteCastleQueenside(boolean enabled) {
        setCastlingRight(2, enabled);
    }

    /** Black king-side castling right. */
    public void setBlackCastleKingside(boolean enabled) {
        setCastlingRight(4, enabled);
    }

    /** Black queen-side castling right. */
    public void setBlackCastleQueenside(boolean enabled) {
        setCastlingRight(8, enabled);
    }

    /**
     * Sets the half-move clock (the FEN's fifth field): its only caller is the set-up screen's
     * half-move field (HalfMoveWatcher), which shows getHalfmoveClock.
     */
    public void setHalfMoveClock(int halfmoveClock) {
        this.halfmoveClock = halfmoveClock;
    }

    /**
     * The en passant square, or -1 for none.
     */
    public void setEnPassantSquare(int square) {
        enPassantSquare = square;
        zobristKey = computeZobristKey();
    }

    /**
     * Sets the side to move.
     */
    public void setSideToMove(Side side) {
        plyCount += (side == Side.BLACK ? 1 : 0) - (sideToMove == Side.BLACK ? 1 : 0);
        sideToMove = side;
        zobristKey = computeZobristKey();
    }

    private void setCastlingRight(int bit, boolean enabled) {
        castlingRights = enabled ? castlingRights | bit : castlingRights & ~bit;
        zobristKey = computeZobristKey();
    }
}
