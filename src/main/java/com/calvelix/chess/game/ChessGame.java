/*
 * Keeps a game as a tree of Board nodes, with startNode as the root and currentNode as the
 * position in view. Making a move or placing a piece builds a child of the current node and steps
 * into it. Undo, redo and jumps walk the parent link, the first child, or a depth-first search
 * from the root. Each step can notify registered listeners, which run synchronously while lock is
 * held. Board nodes are built only in the protected create and copy methods, so a subclass can
 * override how nodes are made.
 */
package com.calvelix.chess.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ChessGame implements Game
{
	private static final Logger logger = Logger.getLogger(ChessGame.class.getSimpleName());
	/**
	 * Holds no duplicates; it is read and changed only inside synchronized(lock).
	 */
	private final List<GameListener> listeners = new ArrayList<>();
	/**
	 * Guards the listener list, both while it is changed and during a whole dispatch.
	 */
	private final Object                    lock = new Object();

	/**
	 * Set to true by each new or loaded game, and carried into and out of SavedGame.
	 */
	protected boolean modified = false;
	protected Board startNode;
	protected Board currentNode;

	public ChessGame(ChessClock player1, ChessClock player2)
	{
		initGame(player1, player2, true);
	}

	/**
	 * Deep-copies the source tree, then places the current node at the same depth below the new
	 * root. For example, a source that is five plies past its start gives a copy whose current
	 * node is at depth 5.
	 */
	public ChessGame(Game copyFrom)
	{
		modified = copyFrom.isModified();
		startNode = copyNode(copyFrom.getStartNode());
		int copiedSteps = BoardUtils.getDepth(copyFrom.getStartNode(), copyFrom.getCurrentNode());
		currentNode = BoardUtils.getNodeAtDepth(startNode, copiedSteps);
	}

	/**
	 * Rebuilds the tree from the saved history, then moves to the saved ply, which saveState
	 * records as the depth below the root.
	 */
	public ChessGame(SavedGame snapshot)
	{
		modified = snapshot.isModified();
		startNode = createRootNodeFromSnapshot(snapshot.getHistory());
		currentNode = BoardUtils.getNodeAtDepth(startNode, snapshot.getPly());
	}

	public ChessGame(String fen, ChessClock timer1, ChessClock timer2)
	{
		initGameFromFen(fen, timer1, timer2, true);
	}

	@Override
	public void addListener(GameListener listener)
	{
		synchronized (lock)
		{
			if (!listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeListener(GameListener listener)
	{
		synchronized (lock)
		{
			if (listeners.contains(listener))
			{
				listeners.remove(listener);
			}
		}
	}

	@Override
	public boolean startGame(ChessClock player1, ChessClock player2)
	{
		return initGame(player1, player2, true);
	}

	@Override
	public boolean loadGame(String fen, ChessClock player1, ChessClock player2)
	{
		return initGameFromFen(fen, player1, player2, true);
	}

	/**
	 * Sets both fields, so the given node becomes a new root and the previous tree is dropped.
	 */
	protected void setCurrentNode(Board node)
	{
		currentNode = node;
		startNode = node;
	}

	/**
	 * Always returns true; notify decides whether listeners get BOARD_RESET.
	 */
	private boolean initGame(ChessClock player1, ChessClock player2, boolean notify)
	{
		setCurrentNode(createRootNode(player1, player2));
		modified = true;

		if (notify)
		{
			notifyListeners(GameEvent.BOARD_RESET);
		}

		return true;
	}

	private boolean initGameFromFen(String fen, ChessClock player1, ChessClock player2, boolean notify)
	{
		setCurrentNode(createRootNodeFromFen(fen, player1, player2));
		modified = true;

		if (notify)
		{
			notifyListeners(GameEvent.BOARD_RESET);
		}

		return true;
	}

	protected void notifyListeners(GameEvent event)
	{
		notifyListeners(event, null, null);
	}

	protected void notifyListeners(GameEvent event, Object param1)
	{
		notifyListeners(event, param1, null);
	}

	/**
	 * Listeners run on the caller's thread in registration order; for BOARD_CHANGED the first
	 * parameter carries the node's list of piece changes.
	 */
	protected void notifyListeners(GameEvent event, Object param1, Object param2)
	{
		synchronized (lock)
		{
			for (GameListener listener : listeners)
			{
				listener.onEvent(this, event, param1, param2);
			}
		}
	}

	@Override
	public Set<Move> getLegalMoves()
	{
		return currentNode.getLegalMoves();
	}

	@Override
	public Set<Move> getLegalMovesFrom(int fromSquare)
	{
		return currentNode.getMovesFrom(fromSquare);
	}

	@Override
	public Set<Move> getReachableSquares(int fromSquare, int piece)
	{
		return currentNode.getMovesFromTo(fromSquare, piece);
	}

	@Override
	public Set<Move> getReachableSquaresFiltered(int fromSquare, int toSquare, MoveType moveType)
	{
		return currentNode.getMovesFromToWith(fromSquare, toSquare, moveType);
	}

	/**
	 * Builds the child with both clocks; placePiece below uses a single clock and a different node
	 * constructor.
	 */
	@Override
	public void makeMove(Move move, ChessClock player1, ChessClock player2, boolean notify)
	{
		Board child = createMoveNode(currentNode, move, player1, player2);
		appendNode(child, notify);
	}

	@Override
	public void placePiece(Move move, ChessClock clock, boolean notify)
	{
		Board child = createChildNode(currentNode, move, clock);
		appendNode(child, notify);
	}

	/**
	 * The node is added after any existing children, so earlier lines are kept as alternatives.
	 * redoMove follows only child 0, so it does not step into a second branch.
	 */
	private void appendNode(Board node, boolean notify)
	{
		currentNode.getChildren().add(node);
		currentNode = node;

		if (notify)
		{
			// Passes the changes that led into the new node.
			notifyListeners(GameEvent.BOARD_CHANGED, currentNode.getPieceChanges());
		}
	}

	/**
	 * The change list is copied before moving up, because it belongs to the node being left.
	 * Listeners therefore receive the changes that first led into that node.
	 */
	public void undoToParent(Move expectedLastMove, boolean notify)
	{
		List<BoardChange> changes = currentNode.getPieceChangesCopy();
		currentNode = currentNode.getParent();

		if (notify)
		{
			notifyListeners(GameEvent.BOARD_CHANGED, changes);
		}
	}

	@Override
	public boolean undoMove(boolean notify)
	{
		// The guard compares plies, so undo stops at the loaded start position even when that
		// position came from a FEN with a high ply.
		if (getMovesPlayed() > 0)
		{
			undoToParent(null, notify);
			return true;
		}
		return false;
	}

	@Override
	public boolean canUndo()
	{
		return currentNode.getParent() != null;
	}

	@Override
	public boolean stepBack(boolean notify)
	{
		if (canUndo())
		{
			List<BoardChange> changes = currentNode.getPieceChangesCopy();
			currentNode = currentNode.getParent();

			if (notify)
				notifyListeners(GameEvent.BOARD_CHANGED, changes);

			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean hasNextMove()
	{
		return currentNode.getChildren().size() > 0;
	}

	/**
	 * Follows only the first child, which is the main line.
	 */
	@Override
	public boolean redoMove(boolean notify)
	{
		if (hasNextMove())
		{
			currentNode = currentNode.getChildren().get(0);

			if (notify)
				notifyListeners(GameEvent.BOARD_CHANGED, currentNode.getPieceChanges());

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * moveNumber counts plies in the move history. The valid range runs from 0 to past moves plus
	 * future main-line moves.
	 */
	@Override
	public boolean goToMoveNumber(int moveNumber, boolean notify)
	{
		// For example, with 4 past moves and 3 future moves, the valid range is 0 to 7.
		if (moveNumber >= 0 && moveNumber <= currentNode.getMoveHistory().size() + currentNode.getMainLine().size())
		{
			// A target one ply ahead or behind takes a single notified step. For example, from 4
			// past moves, target 5 redoes once and target 3 steps back once.
			if (currentNode.getMoveHistory().size() == moveNumber - 1)
			{
				redoMove(notify);
			}
			else if (currentNode.getMoveHistory().size() == moveNumber + 1)
			{
				stepBack(notify);
			}
			else
			{
				// Larger jumps step silently and then send one BOARD_INVALIDATED. A target equal
				// to the current count changes nothing but still invalidates when notify is set.
				while (currentNode.getMoveHistory().size() < moveNumber)
					redoMove(false);

				while (currentNode.getMoveHistory().size() > moveNumber)
					stepBack(false);

				if (notify)
					invalidate();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public Game clone()
	{
		// Goes through the copy constructor, so the clone owns its own node tree.
		return new ChessGame(this);
	}

	@Override
	public String toString()
	{
		return getFen();
	}

	public boolean isValidPosition()
	{
		return currentNode.isValid();
	}

	@Override
	public Piece getPiece(int position)
	{
		return currentNode.pieceAt(position);
	}

	@Override
	public List<Move> getPastMoves()
	{
		return currentNode.getMoveHistory();
	}

	@Override
	public List<Move> getFutureMoves()
	{
		return currentNode.getMainLine();
	}

	@Override
	public Move getLastMove()
	{
		return currentNode.getLastMove();
	}

	@Override
	public Move getNextMove()
	{
		return currentNode.getNextMove();
	}

	public int getHalfMoveClock()
	{
		return currentNode.getHalfmoveClock();
	}

	public boolean canWhiteCastleKingside()
	{
		return currentNode.canCastleWhiteKingside();
	}

	public boolean canWhiteCastleQueenside()
	{
		return currentNode.canCastleWhiteQueenside();
	}

	public boolean canBlackCastleKingside()
	{
		return currentNode.canCastleBlackKingside();
	}

	public boolean canBlackCastleQueenside()
	{
		return currentNode.canCastleBlackQueenside();
	}

	public int getEnPassantSquare()
	{
		return currentNode.getEnPassantSquare();
	}

	@Override
	public Side getSideToMove()
	{
		return currentNode.getSideToMove();
	}

	@Override
	public int getStartPly()
	{
		return startNode.getPlyCount();
	}

	@Override
	public int getCurrentPly()
	{
		return currentNode.getPlyCount();
	}

	@Override
	public int getMovesPlayed()
	{
		// For example, a game loaded at ply 20 that now stands at ply 23 returns 3.
		return getCurrentPly() - getStartPly();
	}

	@Override
	public void invalidate()
	{
		notifyListeners(GameEvent.BOARD_INVALIDATED);
	}

	/**
	 * Counts missing white pieces against the usual starting set of 8 pawns, 2 knights, 2 bishops,
	 * 2 rooks and 1 queen. getPieceCounts must hold an entry for each of these, because a missing
	 * entry would unbox null.
	 */
	@Override
	public Iterable<Piece> getCapturedWhitePieces()
	{
		Map<Piece, Integer> pieceCounts = currentNode.getPieceCounts();

		int missingPawns = 8 - pieceCounts.get(Piece.WHITE_PAWN);
		int missingKnights = 2 - pieceCounts.get(Piece.WHITE_KNIGHT);
		int missingBishops = 2 - pieceCounts.get(Piece.WHITE_BISHOP);
		int missingRooks = 2 - pieceCounts.get(Piece.WHITE_ROOK);
		int missingQueens = 1 - pieceCounts.get(Piece.WHITE_QUEEN);

		List<Piece> result = new ArrayList<>();

		// Lists pieces from most to least valuable. Counts above the starting set, such as a
		// promoted second queen, come out negative and add nothing. For example, 6 pawns and 1
		// rook give [ROOK, PAWN, PAWN].
		while (missingQueens > 0)
		{
			result.add(Piece.WHITE_QUEEN);
			missingQueens--;
		}

		while (missingRooks > 0)
		{
			result.add(Piece.WHITE_ROOK);
			missingRooks--;
		}

		while (missingBishops > 0)
		{
			result.add(Piece.WHITE_BISHOP);
			missingBishops--;
		}

		while (missingKnights > 0)
		{
			result.add(Piece.WHITE_KNIGHT);
			missingKnights--;
		}

		while (missingPawns > 0)
		{
			result.add(Piece.WHITE_PAWN);
			missingPawns--;
		}

		return result;
	}

	/**
	 * Lists how many more of each piece type White has than Black. Negative differences add
	 * nothing here and show up in getBlackSurplus instead.
	 */
	@Override
	public Iterable<Piece> getWhiteSurplus()
	{
		Map<Piece, Integer> pieceCounts = currentNode.getPieceCounts();

		// For example, 7 white pawns against 5 black pawns adds two white pawns.
		int surplusPawns = pieceCounts.get(Piece.WHITE_PAWN) - pieceCounts.get(Piece.BLACK_PAWN);
		int surplusKnights = pieceCounts.get(Piece.WHITE_KNIGHT) - pieceCounts.get(Piece.BLACK_KNIGHT);
		int surplusBishops = pieceCounts.get(Piece.WHITE_BISHOP) - pieceCounts.get(Piece.BLACK_BISHOP);
		int surplusRooks = pieceCounts.get(Piece.WHITE_ROOK) - pieceCounts.get(Piece.BLACK_ROOK);
		int surplusQueens = pieceCounts.get(Piece.WHITE_QUEEN) - pieceCounts.get(Piece.BLACK_QUEEN);

		List<Piece> result = new ArrayList<>();

		while (surplusQueens > 0)
		{
			result.add(Piece.WHITE_QUEEN);
			surplusQueens--;
		}

		while (surplusRooks > 0)
		{
			result.add(Piece.WHITE_ROOK);
			surplusRooks--;
		}

		while (surplusBishops > 0)
		{
			result.add(Piece.WHITE_BISHOP);
			surplusBishops--;
		}

		while (surplusKnights > 0)
		{
			result.add(Piece.WHITE_KNIGHT);
			surplusKnights--;
		}

		while (surplusPawns > 0)
		{
			result.add(Piece.WHITE_PAWN);
			surplusPawns--;
		}

		return result;
	}

	/**
	 * Mirrors getCapturedWhitePieces for Black, using the same starting set and the same order.
	 */
	@Override
	public Iterable<Piece> getCapturedBlackPieces()
	{
		Map<Piece, Integer> pieceCounts = currentNode.getPieceCounts();

		int missingPawns = 8 - pieceCounts.get(Piece.BLACK_PAWN);
		int missingKnights = 2 - pieceCounts.get(Piece.BLACK_KNIGHT);
		int missingBishops = 2 - pieceCounts.get(Piece.BLACK_BISHOP);
		int missingRooks = 2 - pieceCounts.get(Piece.BLACK_ROOK);
		int missingQueens = 1 - pieceCounts.get(Piece.BLACK_QUEEN);

		List<Piece> result = new ArrayList<>();

		while (missingQueens > 0)
		{
			result.add(Piece.BLACK_QUEEN);
			missingQueens--;
		}

		while (missingRooks > 0)
		{
			result.add(Piece.BLACK_ROOK);
			missingRooks--;
		}

		while (missingBishops > 0)
		{
			result.add(Piece.BLACK_BISHOP);
			missingBishops--;
		}

		while (missingKnights > 0)
		{
			result.add(Piece.BLACK_KNIGHT);
			missingKnights--;
		}

		while (missingPawns > 0)
		{
			result.add(Piece.BLACK_PAWN);
			missingPawns--;
		}

		return result;
	}

	/**
	 * Mirrors getWhiteSurplus, with Black's count minus White's.
	 */
	@Override
	public Iterable<Piece> getBlackSurplus()
	{
		Map<Piece, Integer> pieceCounts = currentNode.getPieceCounts();

		int surplusPawns = pieceCounts.get(Piece.BLACK_PAWN) - pieceCounts.get(Piece.WHITE_PAWN);
		int surplusKnights = pieceCounts.get(Piece.BLACK_KNIGHT) - pieceCounts.get(Piece.WHITE_KNIGHT);
		int surplusBishops = pieceCounts.get(Piece.BLACK_BISHOP) - pieceCounts.get(Piece.WHITE_BISHOP);
		int surplusRooks = pieceCounts.get(Piece.BLACK_ROOK) - pieceCounts.get(Piece.WHITE_ROOK);
		int surplusQueens = pieceCounts.get(Piece.BLACK_QUEEN) - pieceCounts.get(Piece.WHITE_QUEEN);

		List<Piece> result = new ArrayList<>();

		while (surplusQueens > 0)
		{
			result.add(Piece.BLACK_QUEEN);
			surplusQueens--;
		}

		while (surplusRooks > 0)
		{
			result.add(Piece.BLACK_ROOK);
			surplusRooks--;
		}

		while (surplusBishops > 0)
		{
			result.add(Piece.BLACK_BISHOP);
			surplusBishops--;
		}

		while (surplusKnights > 0)
		{
			result.add(Piece.BLACK_KNIGHT);
			surplusKnights--;
		}

		while (surplusPawns > 0)
		{
			result.add(Piece.BLACK_PAWN);
			surplusPawns--;
		}

		return result;
	}

	/**
	 * Stores the whole tree from the root plus the current node's depth. The SavedGame constructor
	 * reverses both steps.
	 */
	@Override
	public SavedGame saveState()
	{
		SavedGame result = new SavedGame();
		result.setModified(modified);
		result.setHistory(startNode.toState());
		result.setPly(BoardUtils.getDepth(startNode, currentNode));
		return result;
	}

	@Override
	public boolean isModified()
	{
		return modified;
	}

	@Override
	public boolean isThreefoldRepetition()
	{
		// Count how often each position key occurs among the earlier positions
		Map<Long, Integer> zobristKeys = new HashMap<>();
		// The walk starts at the current position. Any key seen three times returns true.
		Board node = currentNode;

		// Follows parent links only, so positions in side branches are not counted. For example,
		// one key at plies 2, 6 and 10 on this path reaches 3.
		while (node != null)
		{
			long key = node.getZobristKey();

			if (!zobristKeys.containsKey(key))
			{
				zobristKeys.put(key, 1);
			}
			else
			{
				zobristKeys.put(key, zobristKeys.get(key) + 1);
			}

			node = node.getParent();
		}

		for (long key : zobristKeys.keySet())
		{
			if (zobristKeys.get(key) >= 3)
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isFiftyMoveRule()
	{
		// The halfmove clock counts plies, so 100 equals fifty moves by each side.
		return currentNode.getHalfmoveClock() >= 100;
	}

	@Override
	public String getStartFen()
	{
		return startNode.toFen();
	}

	@Override
	public String getFen()
	{
		return currentNode.toFen();
	}

	/**
	 * The evaluation is the node's material balance, with no search.
	 */
	@Override
	public float getEvaluation()
	{
		return currentNode.getMaterialBalance();
	}

	@Override
	public GameStatus getGameStatus()
	{
		return currentNode.getStatus();
	}

	@Override
	public Board getStartNode()
	{
		return startNode;
	}

	@Override
	public Board getCurrentNode()
	{
		return currentNode;
	}

	/**
	 * Returns false for null, for the current node, or for a node outside the tree. A parent or
	 * first child takes a notified single step; any other node is found by searching from the root
	 * and then sends one BOARD_INVALIDATED.
	 */
	@Override
	public boolean goToNode(Board node)
	{
		if (currentNode != node && node != null)
		{
			if (currentNode.getParent() == node)
			{
				return stepBack(true);
			}
			else
			{
				if (currentNode.getChildren().size() > 0 && currentNode.getChildren().get(0) == node)
				{
					return redoMove(true);
				}
				else
				{
					if (searchNode(node, startNode))
					{
						invalidate();
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Every Board in the game is built by one of these protected methods.
	 */
	protected Board createRootNode(ChessClock player1, ChessClock player2)
	{
		return new Board(player1, player2);
	}

	protected Board createRootNodeFromFen(String fen, ChessClock player1, ChessClock player2)
	{
		return new Board(fen, player1, player2);
	}

	protected Board createRootNodeFromSnapshot(BoardState history)
	{
		return new Board(history);
	}

	protected Board copyNode(Board node)
	{
		return new Board(node);
	}

	protected Board createChildNode(Board parent, Move move, ChessClock player)
	{
		return new Board(parent, move, player);
	}

	protected Board createMoveNode(Board parent, Move move, ChessClock player1, ChessClock player2)
	{
		return new Board(parent, move, player1, player2);
	}

	// Depth-first search of the game tree; makes the target the current node when found
	private boolean searchNode(Board targetNode, Board searchNode)
	{
		if (targetNode == searchNode)
		{
			currentNode = targetNode;
			return true;
		}

		for (Board child : searchNode.getChildren())
		{
			if (searchNode(targetNode, child))
			{
				return true;
			}
		}

		return false;
	}
}
