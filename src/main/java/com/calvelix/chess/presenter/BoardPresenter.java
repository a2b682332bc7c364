/*
 * Turns the state of the active game into display properties for the board view: position,
 * orientation, scale, highlighted cells, arrows and whether a move can be applied. Each property
 * has a private setter that calls notifyPropertyChanged with the property's name, and most setters
 * skip the call when the value is unchanged. onGameChanged recomputes every property from the
 * game. onGameEvent recomputes only the one property that the event names. Without an active
 * session, each update method falls back to an empty or neutral value, such as null cells, no
 * arrows, -1 for the selection, not flipped and the scale for BoardMode.COMPLETE.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.canvas.SquareAnnotation;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game2.AnalysisChessGame;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.openingbook.BookEntry;
import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.BoardScalePreferences;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.FromToPair;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This presenter monitors the current board and adjusts the display accordingly.
 */

public class BoardPresenter extends BasePresenter {
    /**
     * Position taken from game.getPosition(), or null when no session is active.
     */
    private Game board;
    /**
     * Legal-move annotations for the selected piece; setTargets swaps in a new list, so this is
     * never null.
     */
    private List<SquareAnnotation> targets = new ArrayList<>();
    private FromToPair lastMoveCells;
    private HighlightStyle lastMoveCellsType;
    private FromToPair nextMoveCells;
    private HighlightStyle nextMoveCellsType;
    private FromToPair hintCells;
    private MatchMode hintMove;
    private HighlightStyle hintCellsType;
    /**
     * Threat scores straight from the game, passed on as they are; null without a session.
     */
    private Integer[] threatenedCells;
    /**
     * Cell currently selected in the game, or -1 when no session is active.
     */
    private int selectedCell;
    /**
     * Board scale from BoardScalePreferences; recomputed only on a game change or in
     * resetSelection, not by game events.
     */
    private float scalingFactor;
    /**
     * Each arrow list is replaced by a fresh copy on update rather than edited in place, so the
     * iterables handed out by the getters are never null.
     */
    private List<Arrow> analysisArrows = new ArrayList<>();
    private List<Arrow> thinkingArrows = new ArrayList<>();
    private List<Arrow> openingBookArrows = new ArrayList<>();
    private boolean flipped;
    private boolean canApplyMove;

    public BoardPresenter(Activity activity) {
        super(activity);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public float getScalingFactor() {
        return scalingFactor;
    }

    public Game getBoard() {
        return board;
    }

    public Iterable<Arrow> getOpeningBookArrows() {
        return openingBookArrows;
    }

    public Iterable<SquareAnnotation> getTargets() {
        return targets;
    }

    public FromToPair getLastMoveCells() {
        return lastMoveCells;
    }

    public HighlightStyle getLastMoveCellsType() {
        return lastMoveCellsType;
    }

    public FromToPair getNextMoveCells() {
        return nextMoveCells;
    }

    public HighlightStyle getNextMoveCellsType() {
        return nextMoveCellsType;
    }

    public FromToPair getHintCells() {
        return hintCells;
    }

    public MatchMode getHintMove() {
        return hintMove;
    }

    public HighlightStyle getHintCellsType() {
        return hintCellsType;
    }

    public Integer[] getThreatenedCells() {
        return threatenedCells;
    }

    public Iterable<Arrow> getAnalysisArrows() {
        return analysisArrows;
    }

    public Iterable<Arrow> getThinkingArrows() {
        return thinkingArrows;
    }

    public int getSelectedCell() {
        return selectedCell;
    }

    public boolean isCanApplyMove() {
        return canApplyMove;
    }

    /**
     * Notifies only on a real change, so repeated updates with the same value fire no events.
     */
    private void setFlipped(final boolean flipped) {
        if (this.flipped != flipped) {
            this.flipped = flipped;
            notifyPropertyChanged("flipped");
        }
    }

    private void setScalingFactor(final float scalingFactor) {
        if (this.scalingFactor != scalingFactor) {
            this.scalingFactor = scalingFactor;
            notifyPropertyChanged("scalingFactor");
        }
    }

    private void setBoard(final Game board) {
        if (this.board != board) {
            this.board = board;
            notifyPropertyChanged("board");
        }
    }

    /**
     * Copies the iterable into a new list, with null turned into an empty list. Unlike the scalar
     * setters it notifies on every call, even if the contents are the same.
     */
    private void setTargets(final Iterable<SquareAnnotation> targets) {
        if (targets != null) {
            this.targets = Lists.newArrayList(targets);
        } else {
            this.targets = Lists.newArrayList();
        }

        notifyPropertyChanged("targets");
    }

    /**
     * The pair is compared by value with Objects.equal and the style by identity, so a change in
     * either one alone still triggers the "lastMoveCells" notification.
     */
    private void setLastMoveCells(final FromToPair lastMoveCells, final HighlightStyle lastMoveCellsType) {
        if (!Objects.equal(this.lastMoveCells, lastMoveCells) || this.lastMoveCellsType != lastMoveCellsType) {
            this.lastMoveCells = lastMoveCells;
            this.lastMoveCellsType = lastMoveCellsType;

            notifyPropertyChanged("lastMoveCells");
        }
    }

    private void setNextMoveCells(final FromToPair nextMoveCells, final HighlightStyle nextMoveCellsType) {
        if (!Objects.equal(this.nextMoveCells, nextMoveCells) || this.nextMoveCellsType != nextMoveCellsType) {
            this.nextMoveCells = nextMoveCells;
            this.nextMoveCellsType = nextMoveCellsType;

            notifyPropertyChanged("nextMoveCells");
        }
    }

    /**
     * The cells, the hint type and the highlight style are stored together and announced as the
     * single property "hintCells".
     */
    private void setHintCells(final FromToPair hintCells, final MatchMode hintMove, final HighlightStyle hintCellsType) {
        if (!Objects.equal(this.hintCells, hintCells) || this.hintMove != hintMove || this.hintCellsType != hintCellsType) {
            this.hintCells = hintCells;
            this.hintMove = hintMove;
            this.hintCellsType = hintCellsType;

            notifyPropertyChanged("hintCells");
        }
    }

    /**
     * The array is not compared or copied, so every call notifies, even with the same array.
     */
    private void setThreatenedCells(final Integer[] threatenedCells) {
        this.threatenedCells = threatenedCells;

        notifyPropertyChanged("threatenedCells");
    }

    private void setAnalysisArrows(final Iterable<Arrow> analysisArrows) {
        if (analysisArrows != null) {
            this.analysisArrows = Lists.newArrayList(analysisArrows);
        } else {
            this.analysisArrows = Lists.newArrayList();
        }
        notifyPropertyChanged("analysisArrows");
    }

    private void setThinkingArrows(final Iterable<Arrow> thinkingArrows) {
        if (thinkingArrows != null) {
            this.thinkingArrows = Lists.newArrayList(thinkingArrows);
        } else {
            this.thinkingArrows = Lists.newArrayList();
        }
        notifyPropertyChanged("thinkingArrows");
    }

    private void setOpeningBookArrows(final Iterable<Arrow> openingBookArrows) {
        if (openingBookArrows != null) {
            this.openingBookArrows = Lists.newArrayList(openingBookArrows);
        } else {
            this.openingBookArrows = Lists.newArrayList();
        }
        notifyPropertyChanged("openingBookArrows");
    }

    private void setSelectedCell(int selectedCell) {
        if (this.selectedCell != selectedCell) {
            this.selectedCell = selectedCell;
            notifyPropertyChanged("selectedCell");
        }
    }

    private void setCanApplyMove(boolean canApplyMove) {
        if (this.canApplyMove != canApplyMove) {
            this.canApplyMove = canApplyMove;
            notifyPropertyChanged("canApplyMove");
        }
    }

    /**
     * Only asks the game to invalidate its board; the presenter's own properties change later,
     * through the game events this triggers.
     */
    public void clearSelection() {
        if (isSessionActive()) {
            game.invalidateBoard();
        }
    }

    /**
     * @param cell The cell that was selected.
     */
    public void selectCell(final int cell) {
        // selectCell and clickCell record different tracking events and forward to different game
        // callbacks; both do nothing without an active session.
        if (isSessionActive()) {
            reporter.trackEvent("board_event", "cell_selected");
            game.onBoardClicked(cell);
        }
    }

    /**
     * @param cell The cell that was clicked.
     */
    public void clickCell(final int cell) {
        if (isSessionActive()) {
            reporter.trackEvent("board_event", "cell_clicked");
            game.onCellClicked(cell);
        }
    }

    /**
     * Besides invalidating the game board, it recomputes the scaling factor, which no game event
     * refreshes.
     */
    public void resetSelection() {
        if (isSessionActive()) {
            game.invalidateBoard();
        }
        updateBoard();
    }

    @Override
    protected void onGameChanged() {
        // Refreshes every property, because a new game or session may differ in all of them; each
        // setter then notifies only where its own rules require.
        updateTargets();
        updateFlipped();
        updateBoard();
        updateSelectedCell();
        updateLegalTargets();
        updateLastMoveCells();
        updateNextMoveCells();
        updateHintCells();
        updateThreatenedCells();
        updateAnalysisArrows();
        updateThinkingArrows();
        updateOpeningBookArrows();
        updateCanApplyMove();
    }

    @Override
    protected void onGameEvent(GameEvent event, Object arg0, Object arg1) {
        // Each event recomputes exactly one property, and events that are not listed are ignored.
        // Example: HINT_CELLS_CHANGED runs only updateHintCells, which leaves the arrows and the
        // selection untouched.
        switch (event) {
            case BOARD_FLIPPED_CHANGED:
                updateFlipped();
                break;
            case SELECTED_CELL_CHANGED:
                updateSelectedCell();
                break;
            case TARGETS_CHANGED:
                updateLegalTargets();
                break;
            case LAST_MOVE_CELLS_CHANGED:
                updateLastMoveCells();
                break;
            case NEXT_MOVE_CELLS_CHANGED:
                updateNextMoveCells();
                break;
            case HINT_CELLS_CHANGED:
                updateHintCells();
                break;
            case THREATENED_CELLS_CHANGED:
                updateThreatenedCells();
                break;
            case ANALYSIS_CELLS_CHANGED:
                updateAnalysisArrows();
                break;
            case THINKING_CELLS_CHANGED:
                updateThinkingArrows();
                break;
            case OPENING_BOOK_MOVES_CHANGED:
                updateOpeningBookArrows();
                break;
            case ACTIONS_CHANGED:
                updateCanApplyMove();
                break;
        }
    }

    private void updateTargets() {
        // Publishes the game's current position as the "board" property; without a session the
        // board becomes null.
        setBoard(isSessionActive() ? game.getPosition() : null);
    }

    private void updateFlipped() {
        if (isSessionActive()) {
            // The orientation preference wins over the game. "white" forces an unflipped board and
            // "black" a flipped one. Any other value, including the default "current", follows
            // game.isBoardFlipped().
            String flippedPreference = PrefsHelper.getString2(activity,
                    R.string.pref_board_board_orientation, "current");
            if (flippedPreference.equals("white")) {
                setFlipped(false);
            } else if (flippedPreference.equals("black")) {
                setFlipped(true);
            } else {
                setFlipped(game.isBoardFlipped());
            }
        } else {
            setFlipped(false);
        }
    }

    private void updateBoard() {
        if (isSessionActive()) {
            // The scale depends on the game when a session is active; otherwise the scale stored
            // for BoardMode.COMPLETE is used.
            setScalingFactor(BoardScalePreferences.getScaleForGame(activity, game));
        } else {
            setScalingFactor(BoardScalePreferences.getScale(activity, BoardMode.COMPLETE));
        }
    }

    private void updateSelectedCell() {
        setSelectedCell(isSessionActive() ? game.getSelectedCell() : -1);
    }

    private void updateLegalTargets() {
        // Legal targets are shown only when the show-legal-moves preference is on, which it is by
        // default. Otherwise the list is emptied, not left stale.
        if (isSessionActive() && PrefsHelper.getBoolean2(activity, R.string.pref_board_show_legal_moves, true)) {
            setTargets(game.getTargets());
        } else {
            setTargets(null);
        }
    }

    private void updateLastMoveCells() {
        // The stored preference string must match a HighlightStyle constant name exactly, because
        // enum valueOf throws on any other value. The same holds for the next-move and hint styles
        // below.
        HighlightStyle lastMoveCellsType = HighlightStyle.valueOf(PrefsHelper.getString2(activity, R.string.pref_board_last_move_type, "BORDER"));
        setLastMoveCells(isSessionActive() ? game.getLastMoveCells() : null, lastMoveCellsType);
    }

    private void updateThreatenedCells() {
        setThreatenedCells(isSessionActive() ? game.getThreatScores() : null);
    }

    private void updateNextMoveCells() {
        HighlightStyle type = HighlightStyle.valueOf(PrefsHelper.getString2(activity, R.string.pref_board_next_move_type, "ARROW"));
        setNextMoveCells(isSessionActive() ? game.getNextMoveCells() : null, type);
    }

    private void updateHintCells() {
        HighlightStyle type = HighlightStyle.valueOf(PrefsHelper.getString2(activity, R.string.pref_board_hint_type, "BORDER"));
        // The highlight style is read even without a session, so a cleared hint still carries the
        // current preferred style.
        if (isSessionActive())
            setHintCells(game.getHintCells(), game.getHintType(), type);
        else
            setHintCells(null, null, type);
    }

    private void updateAnalysisArrows() {
        if (isSessionActive() && isAnalysisGame()) {
            // The cast relies on the isAnalysisGame check just above.
            AnalysisChessGame analysisGame = (AnalysisChessGame) game;
            Map<PlayerType, FromToPair> cells = analysisGame.getAnalysisCells();
            List<Arrow> arrows = new ArrayList<>();
            // One arrow per player type found in the analysis map, drawn as an ARROW and coloured
            // by that player type's colour. An empty map gives no arrows.
            for (PlayerType pt : cells.keySet()) {
                arrows.add(new Arrow(cells.get(pt), HighlightStyle.ARROW, pt.getColor()));
            }
            setAnalysisArrows(arrows);
        } else {
            setAnalysisArrows(null);
        }
    }

    private void updateThinkingArrows() {
        setThinkingArrows(isSessionActive() ? game.getThinkingCells() : null);
    }

    private void updateOpeningBookArrows() {
        // Opening book arrows are built only for games that are not live; live games and inactive
        // sessions get an empty list.
        if (isSessionActive() && !isLiveGame()) {
            List<Arrow> arrows = new ArrayList<>();
            for (BookEntry entry : game.getOpeningBookMoves()) {
                FromToPair cells = new FromToPair(entry.getMove().getFromSquare(), entry.getMove().getToSquare());
                // The arrow's opacity reflects the weight of the book move.
                int color = Color.argb((int) ((entry.getWeight()) * 255.0), 255, 255, 0);
                // Book moves are drawn in yellow with alpha set to weight × 255, truncated to an
                // int. A weight of 0.5 gives 127.5, which becomes alpha 127; a weight of 1.0 gives
                // a fully opaque arrow.
                arrows.add(new Arrow(cells, HighlightStyle.ARROW, color));
            }
            setOpeningBookArrows(arrows);
        } else {
            setOpeningBookArrows(null);
        }
    }

    private void updateCanApplyMove() {
        if (isSessionActive()) {
            // In an analysis game a move can always be applied. Otherwise the game's
            // canPlayerMove() decides, and without a session the answer is false.
            setCanApplyMove(isAnalysisGame() ? true : game.canPlayerMove());
        } else {
            setCanApplyMove(false);
        }
    }

    @Override
    public Bundle saveState() {
        // No board properties are saved; after a restore they are rebuilt from the game through
        // onGameChanged and the game events.
        return super.saveState();
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
    }
}
