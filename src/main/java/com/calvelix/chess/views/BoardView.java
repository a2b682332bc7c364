/*
 * Declares what a board display offers. It shows a game position with flip and scale factor, and
 * marks last, next and hinted moves with highlight styles. It draws arrow sets for thinking,
 * opening book and analysis, marks target, selected and threatened cells, and reports touches to a
 * BoardListener.
 */
package com.calvelix.chess.views;

import com.calvelix.chess.canvas.SquareAnnotation;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.game.Game;

public interface BoardView {
	void setHint(FromToPair move, MatchMode matchMode, HighlightStyle style);

	void setLastMove(FromToPair move, HighlightStyle style);

	void setNextMove(FromToPair move, HighlightStyle style);

	void setPosition(Game game, boolean flipped, boolean rebuild, float factor);

	int getHeight();

	void setTargets(Iterable<SquareAnnotation> targets);

	void release();

	void setThinkingArrows(Iterable<Arrow> arrows);

	void setSelectedCell(int cell);

	void reloadPreferences();

	void setFactor(float factor);

	void setListener(BoardListener listener);

	void setBoardFlipped(boolean boardFlipped);

	void setCanApplyMove(boolean canApplyMove);

	void setOpeningBookArrows(Iterable<Arrow> arrows);

	void setAnalysisArrows(Iterable<Arrow> arrows);

	void setThreatenedCells(Integer[] cells);
}
