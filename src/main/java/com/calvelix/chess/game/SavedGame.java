/*
 * Holds what saveState needs to rebuild a game: the tree history, the modified flag, and ply as
 * the current node's depth below the root.
 */
package com.calvelix.chess.game;

public class SavedGame
{
	private boolean modified;
	private BoardState history;
	private int ply;

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	public BoardState getHistory()
	{
		return history;
	}

	public void setHistory(BoardState history)
	{
		this.history = history;
	}

	public int getPly()
	{
		return ply;
	}

	public void setPly(int ply)
	{
		this.ply = ply;
	}
}
