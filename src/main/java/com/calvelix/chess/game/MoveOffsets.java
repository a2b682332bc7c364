/*
 * Direction offsets for piece moves on a board whose rows are 16 squares apart.
 */
package com.calvelix.chess.game;

public abstract class MoveOffsets
{
	/**
	 * For example, 33 is two rows plus one file, and 18 is one row plus two files.
	 */
	public static final int[] knightOffsets = new int[]
		{
			-33, -31, -18, -14, 14, 18, 31, 33
		};
	public static final int[] bishopOffsets = new int[]
		{
			-17, -15, 15, 17
		};
	public static final int[] rookOffsets   = new int[]
		{
			-16, -1, 1, 16
		};
	public static final int[] queenOffsets  = new int[]
		{
			-17, -16, -15, -1, 1, 15, 16, 17
		};

	/**
	 * Same eight steps as the queen, used once per move instead of sliding.
	 */
	public static final int[] kingOffsets = new int[]
		{
			-17, -16, -15, -1, 1, 15, 16, 17
		};
}
