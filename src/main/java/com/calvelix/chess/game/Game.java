/*
 * Defines what the rest of the program can do with a game: inspect the position and move lists,
 * make moves or placements, walk the history, save state and listen for board events. Methods that
 * take a notify flag decide whether listeners hear about the change.
 */
package com.calvelix.chess.game;

import java.util.List;
import java.util.Set;

public interface Game
{
	/**
	 * Pairs with GameFactory.createFromSnapshot, which rebuilds a game from the result.
	 */
	SavedGame               saveState();
	Iterable<Piece>         getCapturedWhitePieces();
	Iterable<Piece>         getCapturedBlackPieces();
	Iterable<Piece>         getWhiteSurplus();
	Iterable<Piece>         getBlackSurplus();
	/**
	 * Nodes form the game tree; the start node is its root and the current node is the position in
	 * view.
	 */
	Board                   getCurrentNode();
	Board                   getStartNode();
	boolean                 canUndo();
	Game                    clone();
	Move                    getLastMove();
	Move                    getNextMove();
	Piece                   getPiece(int square);
	/**
	 * Both return false, without moving, when there is no parent or no next move.
	 */
	boolean                 stepBack(boolean notify);
	boolean                 redoMove(boolean notify);
	boolean                 isModified();
	boolean                 isFiftyMoveRule();
	boolean                 isThreefoldRepetition();
	Side                    getSideToMove();
	/**
	 * Plies since the start node, not since the standard opening position.
	 */
	int                     getMovesPlayed();
	int                     getCurrentPly();
	int                     getStartPly();
	void                    addListener(GameListener listener);
	void                    removeListener(GameListener listener);
	boolean                 hasNextMove();
	boolean                 undoMove(boolean notify);
	boolean                 startGame(ChessClock player1, ChessClock player2);
	Set<Move>               getLegalMoves();
	Set<Move>               getLegalMovesFrom(int fromSquare);
	Set<Move>               getReachableSquares(int fromSquare, int toSquare);
	Set<Move>               getReachableSquaresFiltered(int fromSquare, int toSquare, MoveType moveType);
	void                    placePiece(Move move, ChessClock clock, boolean notify);
	void                    makeMove(Move move, ChessClock player1, ChessClock player2, boolean notify);
	List<Move>              getPastMoves();
	List<Move>              getFutureMoves();
	boolean                 loadGame(String fen, ChessClock player1, ChessClock player2);
	/**
	 * moveNumber counts plies of move history from the start node.
	 */
	boolean                 goToMoveNumber(int moveNumber, boolean notify);
	boolean goToNode(Board node);
	String                  getStartFen();
	String                  getFen();
	float                   getEvaluation();
	GameStatus              getGameStatus();
	void                    invalidate();
}
