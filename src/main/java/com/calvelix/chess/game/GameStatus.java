/*
 * Lists the check states a board position can report, each with a text label.
 */
package com.calvelix.chess.game;

public enum GameStatus
{
	NONE("NONE"),
	CHECK("CHECK"),
	CHECKMATE("CHECKMATE"),
	STALEMATE("STALEMATE");

	private final String label;

	GameStatus(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * An unknown label or null gives NONE.
	 */
	public static GameStatus fromLabel(String label)
	{
		for (GameStatus status : GameStatus.values())
		{
			if (status.getLabel().equals(label))
			{
				return status;
			}
		}
		return NONE;
	}
}
