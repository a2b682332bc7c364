/*
 * Keeps a Board node's position, counters, clocks and links as plain get/set pairs with no checks.
 * Each setter stores the array or list it is given, so whoever changes that object later also
 * changes this state.
 */
package com.calvelix.chess.game;

import java.util.List;

/**
 * The stored form of a Board node and, through children, of its whole subtree. Board.toState
 * writes it and Board(BoardState) reads it back.
 */
public class BoardState {
    private Piece[] squares;
    /**
     * A bit set of castling rights, using the bits EditableBoard sets: 1 is White king side, 2 is
     * White queen side, 4 is Black king side and 8 is Black queen side. For example, 5 means only
     * the two king-side rights remain.
     */
    private int castlingRights;
    /**
     * Index of the en passant target square, or -1 when there is none.
     */
    private int enPassantSquare;
    private long zobristKey;
    /**
     * The half-move clock, the FEN's fifth field.
     */
    private int halfmoveClock;
    private Side sideToMove;
    /**
     * EditableBoard.setSideToMove raises this by one when the side becomes Black and lowers it
     * when the side leaves Black.
     */
    private int plyCount;
    private Move lastMove;
    /**
     * This is read back through getWhiteClock even though its setter is setWhitePlayer. The black
     * clock pairs getBlackClock with setBlackPlayer in the same way.
     */
    private ChessClock whitePlayer;
    private ChessClock blackPlayer;
    private List<BoardState> children;
    private List<BoardChange> pieceChanges;

    public Piece[] getSquares() {
        return squares;
    }

    public void setSquares(Piece[] squares) {
        this.squares = squares;
    }

    public int getCastlingRights() {
        return castlingRights;
    }

    public void setCastlingRights(int castlingRights) {
        this.castlingRights = castlingRights;
    }

    public int getEnPassantSquare() {
        return enPassantSquare;
    }

    public void setEnPassantSquare(int enPassantSquare) {
        this.enPassantSquare = enPassantSquare;
    }

    public long getZobristKey() {
        return zobristKey;
    }

    public void setZobristKey(long zobristKey) {
        this.zobristKey = zobristKey;
    }

    public int getHalfmoveClock() {
        return halfmoveClock;
    }

    public void setHalfmoveClock(int halfmoveClock) {
        this.halfmoveClock = halfmoveClock;
    }

    public Side getSideToMove() {
        return sideToMove;
    }

    public void setSideToMove(Side sideToMove) {
        this.sideToMove = sideToMove;
    }

    public int getPlyCount() {
        return plyCount;
    }

    public void setPlyCount(int plyCount) {
        this.plyCount = plyCount;
    }

    public Move getLastMove() {
        return lastMove;
    }

    public void setLastMove(Move lastMove) {
        this.lastMove = lastMove;
    }

    public ChessClock getWhiteClock() {
        return whitePlayer;
    }

    public void setWhitePlayer(ChessClock whitePlayer) {
        this.whitePlayer = whitePlayer;
    }

    public ChessClock getBlackClock() {
        return blackPlayer;
    }

    public void setBlackPlayer(ChessClock blackPlayer) {
        this.blackPlayer = blackPlayer;
    }

    public List<BoardState> getChildren() {
        return children;
    }

    public void setChildren(List<BoardState> children) {
        this.children = children;
    }

    public List<BoardChange> getPieceChanges() {
        return pieceChanges;
    }

    public void setPieceChanges(List<BoardChange> pieceChanges) {
        this.pieceChanges = pieceChanges;
    }
}
