/*
 * Lists the ways a game can end, each with a matching text label and a short description for
 * display.
 */
package com.calvelix.chess.game;

public enum GameEndReason
{
	NONE("NONE"),
	RESIGN("RESIGN"),
	CHECKMATE("CHECKMATE"),
	STALEMATE("STALEMATE"),
	FORFEIT_TIME("FORFEIT_TIME"),
	FORFEIT_DISCONNECTION("FORFEIT_DISCONNECTION"),
	FIFTY_MOVE_RULE("FIFTY_MOVE_RULE"),
	THREE_FOLD_REPETITION("THREE_FOLD_REPETITION"),
	ABORTED("ABORTED"),
	DRAW("DRAW");

	private final String label;

	GameEndReason(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Each label equals its constant's name. An unknown label, or null, falls through to NONE.
	 */
	public static GameEndReason fromLabel(String label)
	{
		for (GameEndReason reason : GameEndReason.values())
		{
			if (reason.getLabel().equals(label))
			{
				return reason;
			}
		}
		return NONE;
	}

	/**
	 * NONE has no description and gets an empty string.
	 */
	public String getDescription()
	{
		switch (this)
		{
			case RESIGN:
				return "resigned";
			case CHECKMATE:
				return "checkmate";
			case STALEMATE:
				return "stalemate";
			case FORFEIT_TIME:
				return "forfeits on time";
			case FORFEIT_DISCONNECTION:
				return "forfeits due to disconnection";
			case FIFTY_MOVE_RULE:
				return "draw by 50 move rule";
			case THREE_FOLD_REPETITION:
				return "draw by 3-fold rep";
			case ABORTED:
				return "aborted";
			case DRAW:
				return "draw";
			default: return "";
		}
	}
}
