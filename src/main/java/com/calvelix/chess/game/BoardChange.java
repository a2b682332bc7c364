/*
 * Records one piece change on the board as a type, two square numbers and the pieces involved, and
 * can build the change that reverses it.
 */
package com.calvelix.chess.game;

public class BoardChange
{
	private ChangeType type;
	private int from;
	private int to;
	private Piece fromPiece;
	private Piece toPiece;

	public BoardChange(ChangeType type, int from, int to, Piece fromPiece, Piece toPiece)
	{
		this.type = type;
		this.from = from;
		this.to = to;
		this.fromPiece = fromPiece;
		this.toPiece = toPiece;
	}

	/**
	 * Copies every field as it stands, so both objects refer to the same Piece values.
	 */
	public BoardChange(BoardChange copyFrom)
	{
		this.type = copyFrom.type;
		this.from = copyFrom.from;
		this.to = copyFrom.to;
		this.fromPiece = copyFrom.fromPiece;
		this.toPiece = copyFrom.toPiece;
	}

	/**
	 * A move keeps the moving piece in toPiece and leaves Piece.NONE in fromPiece. For example,
	 * move(12, 28, p) gives MOVE_PIECE from 12 to 28.
	 */
	public static BoardChange move(int from, int to, Piece piece)
	{
		return new BoardChange(ChangeType.MOVE_PIECE, from, to, Piece.NONE, piece);
	}

	public static BoardChange change(int square, int to, Piece from, Piece newPiece)
	{
		return new BoardChange(ChangeType.CHANGE_PIECE, square, to, from, newPiece);
	}

	/**
	 * to is -1 because a removal has no target square. Its inverse is ADD_PIECE with from -1 and
	 * to set to the removed square.
	 */
	public static BoardChange remove(int square, Piece piece)
	{
		return new BoardChange(ChangeType.REMOVE_PIECE, square, -1, piece, Piece.NONE);
	}

	public ChangeType getType()
	{
		return type;
	}

	public int getFrom()
	{
		return from;
	}

	public int getTo()
	{
		return to;
	}

	public Piece getFromPiece()
	{
		return fromPiece;
	}

	public Piece getToPiece()
	{
		return toPiece;
	}

	/**
	 * Swaps from and to for every type. ADD and REMOVE trade types and swap the two pieces, CHANGE
	 * keeps its type and swaps the pieces, and MOVE keeps both pieces in place.
	 */
	public BoardChange inverse()
	{
		switch (type)
		{
			case ADD_PIECE:
				return new BoardChange(ChangeType.REMOVE_PIECE, to, from, toPiece, fromPiece);
			case REMOVE_PIECE:
				return new BoardChange(ChangeType.ADD_PIECE, to, from, toPiece, fromPiece);
			case MOVE_PIECE:
				return new BoardChange(ChangeType.MOVE_PIECE, to, from, fromPiece, toPiece);
			case CHANGE_PIECE:
				return new BoardChange(ChangeType.CHANGE_PIECE, to, from, toPiece, fromPiece);
			default:
				throw new UnsupportedOperationException("Unsupported change type.");
		}
	}
}
