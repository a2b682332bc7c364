/*
 * Lists the events that ChessGame sends to its listeners.
 */
package com.calvelix.chess.game;

public enum GameEvent
{
	BOARD_RESET,
	BOARD_CHANGED,
	BOARD_INVALIDATED
}
