/*
 * Fills the random tables used to form Zobrist position keys, with one key per piece index and
 * square, per castling entry, per en passant file, and one for the side to move.
 */
package com.calvelix.chess.game;

import java.util.Random;

public abstract class Zobrist
{
	public static long[][] pieceSquareKeys = new long[13][64];
	public static long[][] castlingKeys = new long[2][2];
	public static long       sideToMoveKey;
	public static long[]   enPassantFileKeys = new long[8];

	private static long nextKey(Random random)
	{
		return random.nextLong();
	}

	static
	{
		// Fixed seed so the keys are identical on every run
		Random random = new Random(1027L);

		for (int piece = 0; piece < 13; piece++)
		{
			for (int square = 0; square < 64; square++)
            {
				// Row 0 stays zero, so that index adds nothing to a key built by XOR.
				if (piece > 0)
				{
					pieceSquareKeys[piece][square] = nextKey(random);
				}
				else
				{
					pieceSquareKeys[piece][square] = 0L;
				}
			}
		}

		// Keys are drawn in a fixed order, so adding or moving a draw changes every key after it.
		sideToMoveKey = nextKey(random);

		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 2; j++)
			{
				castlingKeys[i][j] = nextKey(random);
			}
		}

		for (int file = 0; file < 8; file++)
		{
			enPassantFileKeys[file] = nextKey(random);
		}
	}
}
