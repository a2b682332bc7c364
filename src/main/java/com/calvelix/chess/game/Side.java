/*
 * Lists the sides of a game plus NONE for positions that belong to neither side.
 */
package com.calvelix.chess.game;

public enum Side
{
	NONE(),
	BLACK(),
	WHITE();

	public String getName()
	{
		return name();
	}
	
	/**
	 * NONE maps to itself.
	 */
	public Side opposite()
	{
		if (this == WHITE)
		{
			return BLACK;
		}
		else if (this == BLACK)
		{
			return WHITE;
		}
		else
		{
			return NONE;
		}
	}
	
	/**
	 * Needs an exact, case-sensitive constant name; anything else gives NONE.
	 */
	public static Side fromName(String name)
	{
		for (Side side : Side.values())
		{
			if (side.getName().equals(name))
			{
				return side;
			}
		}
		
		return NONE;
	}
}
