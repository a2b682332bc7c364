/*
 * Lists game outcomes with the score each earns, a display symbol and a notation string.
 */
package com.calvelix.chess.game;

public enum GameResult
{
	/**
	 * WIN and LOSS use the same text for symbol and notation; DRAW shows a one-half character but
	 * is written as 1/2.
	 */
	WIN(1.0f, "1", "1"), LOSS(0.0f, "0", "0"), DRAW(0.5f, Character.toString('\u00BD'), "1/2");

	private final float score;
	private final String symbol;
	private final String notation;

	GameResult(float score, String symbol, String notation)
	{
		this.score = score;
		this.symbol = symbol;
		this.notation = notation;
	}

	public float getScore()
	{
		return score;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public String getNotation()
	{
		return notation;
	}

	/**
	 * Matches either form, so both the one-half character and 1/2 give DRAW. Null or unknown text
	 * returns null.
	 */
	public static GameResult fromString(String text)
	{
		if (text == null)
		{
			return null;
		}
		else
		{
			for (GameResult val : GameResult.values())
			{
				if (val.getSymbol().equals(text))
				{
					return val;
				}
				if (val.getNotation().equals(text))
				{
					return val;
				}
			}
		}
		return null;
	}
}
