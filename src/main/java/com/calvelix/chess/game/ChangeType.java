/*
 * Names the kinds of piece change that a BoardChange can describe.
 */
package com.calvelix.chess.game;

public enum ChangeType
{
	ADD_PIECE,
	REMOVE_PIECE,
	MOVE_PIECE,
	CHANGE_PIECE
}
