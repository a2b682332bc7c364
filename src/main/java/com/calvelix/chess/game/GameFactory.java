/*
 * Static entry points that hide ChessGame behind the Game interface, for a new game, a saved
 * snapshot or a FEN string.
 */
package com.calvelix.chess.game;

public abstract class GameFactory
{
	public static Game create(ChessClock timer1, ChessClock timer2)
	{
		return new ChessGame(timer1, timer2);
	}

	public static Game createFromSnapshot(SavedGame snapshot)
	{
		return new ChessGame(snapshot);
	}

	public static Game createFromFen(String fen, ChessClock timer1, ChessClock timer2)
	{
		return new ChessGame(fen, timer1, timer2);
	}
}
