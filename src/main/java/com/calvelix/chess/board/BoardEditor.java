/*
 * Extends the game so a position can be edited in place. Every board-creation hook returns an
 * EditableBoard, and the model field follows the current node whenever it is one. The editing
 * methods forward to that model. Square and whole-board edits also notify listeners, while the
 * flag and counter setters only change the model.
 */
package com.calvelix.chess.board;

import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.BoardState;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.EditableBoard;
import com.calvelix.chess.game.GameEvent;
import com.calvelix.chess.game.ChessGame;
import com.calvelix.chess.game.SavedGame;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.Move;

public class BoardEditor extends ChessGame {
    /**
     * Current node cast to EditableBoard. It is assigned only when the current node is one;
     * otherwise it keeps its previous value. Every editing method dereferences it without a null
     * check.
     */
    private EditableBoard model;

    public BoardEditor() {
        super(null, null);
    }

    public BoardEditor(SavedGame savedGame) {
        super(savedGame);

        // Picks up whatever node the base constructor left in currentNode; if that is not an
        // EditableBoard, model stays null.
        if (currentNode instanceof EditableBoard) {
            model = (EditableBoard) currentNode;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setCurrentNode(Board currentNode) {
        // The base runs first, then model is re-pointed so later edits reach the newly selected
        // node instead of the previous one.
        super.setCurrentNode(currentNode);

        if (currentNode instanceof EditableBoard) {
            model = (EditableBoard) currentNode;
        }
    }

    /**
     * Editing calls that change squares or the whole board fire BOARD_RESET so
     * listeners redraw; the flag and counter setters below notify no one.
     */
    public void resetBoard() {
        model.reset();
        notifyListeners(GameEvent.BOARD_RESET);
    }

    public void setPiece(Piece piece, int position) {
        // The argument order flips here: the model takes the square first, then the piece.
        model.setPiece(position, piece);
        notifyListeners(GameEvent.BOARD_RESET);
    }

    public void removePiece(int square) {
        model.removePiece(square);
        notifyListeners(GameEvent.BOARD_RESET);
    }

    public void setWhiteCastleKingside(boolean enabled) {
        model.setWhiteCastleKingside(enabled);
    }

    public void setHalfMoveClock(int halfMoveClock) {
        model.setHalfMoveClock(halfMoveClock);
    }

    public void setWhiteCastleQueenside(boolean enabled) {
        model.setWhiteCastleQueenside(enabled);
    }

    public void setBlackCastleKingside(boolean enabled) {
        model.setBlackCastleKingside(enabled);
    }

    public void setBlackCastleQueenside(boolean enabled) {
        model.setBlackCastleQueenside(enabled);
    }

    public void setEnPassantSquare(int square) {
        model.setEnPassantSquare(square);
    }

    public void setSideToMove(Side side) {
        model.setSideToMove(side);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Board createRootNode(ChessClock whiteClock, ChessClock blackClock) {
        // Each creation hook below returns an EditableBoard, so the instanceof checks above
        // succeed for every node the base builds through these hooks.
        return new EditableBoard(whiteClock, blackClock);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Board createRootNodeFromFen(String fen, ChessClock whiteClock, ChessClock blackClock) {
        return new EditableBoard(fen, whiteClock, blackClock);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Board createRootNodeFromSnapshot(BoardState snapshot) {
        return new EditableBoard(snapshot);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Board copyNode(Board currentNode) {
        return new EditableBoard(currentNode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Board createChildNode(Board currentNode, Move move, ChessClock whiteClock) {
        return new EditableBoard(currentNode, move, whiteClock);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Board createMoveNode(Board previousBoardState, Move move,
        ChessClock whiteClock, ChessClock blackClock) {
        return new EditableBoard(previousBoardState, move, whiteClock, blackClock);
    }
}
