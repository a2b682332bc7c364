package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game2.AnalysisChessGame;
import com.calvelix.chess.game2.GameEvent;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************
 * A presenter detailing the options and scores when analyzing moves in a game.
 ****************************************************************************/

public class AnalysisPresenter extends BasePresenter {
    /**
     * Rebuilt by updateEngines; selectedEngine is chosen from these entries.
     */
    private List<EngineEntry> engines = new ArrayList<>();
    private EngineEntry selectedEngine;

    public AnalysisPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Is true if game is for analysis.
     */
    public boolean isVisible() { return game != null && game instanceof AnalysisChessGame; }


    /** The scores associated with move analysis for the analysis role. */
    public float[] getScores() {
        return game != null && game instanceof AnalysisChessGame ? ((AnalysisChessGame) game).getScoresForRole(((AnalysisChessGame)game).getAnalysisRole()) : null;
    }

    /** The number of scores available for move analysis */
    public int getScoreCount() { return game != null && game instanceof AnalysisChessGame ? ((AnalysisChessGame) game).getAnalysisMoveCount() : 0; }

    /** The current position in analysis the UI should navigate to */
    public int getCurrentPosition() { return game != null && game instanceof AnalysisChessGame ? game.getPly() : 0; }

    /** The engines available for use in the analysis game */
    public Iterable<EngineEntry> getEngines() { return engines; }

    /** The engine currently selected for use in move analysis */
    public EngineEntry getSelectedEngine() { return selectedEngine; }


    /** Navigate to a specific position in move analysis */
    public void setCurrentPosition(int position) {
        if(game != null && game instanceof AnalysisChessGame) {
            // When the game does not allow navigation, nothing moves and no notification is sent.
            if(game.canNavigate()) {
                game.goToMove(position);
                notifyPropertyChanged("currentPosition");
            }
        }
    }

    /** Change the currently selected engine */
    public void setSelectedEngine(EngineEntry selectedEngine) {
        // Compared by reference, so an equal but distinct entry counts as a change.
        if(this.selectedEngine != selectedEngine) {
            this.selectedEngine = selectedEngine;
            // With an analysis game active, the new selection must be non-null, because its engine
            // becomes the game's analysis role.
            if(game != null && game instanceof AnalysisChessGame) {
                ((AnalysisChessGame)game).setAnalysisRole(this.selectedEngine.getEngine());
            }
            notifyPropertyChanged("currentEngine");
        }
    }

    /**
     * Presenter visibility changes when actual session/game changes
     */
    @Override
    protected void onGameChanged() {
        super.onGameChanged();
        notifyPropertyChanged("visible");
    }

    /**
     * Respond to analysis progress, engine and position changes
     * @param event
     */
    @Override
    protected void onGameEvent(GameEvent event, Object arg1, Object arg2) {
        switch(event) {
            case ANALYSIS_PROGRESS:
                notifyPropertyChanged("scores");
                notifyPropertyChanged("scoreCount");
                break;
            case ANALYSIS_ENGINES_CHANGED:
                updateEngines();
                break;
            case ACTIONS_CHANGED:
                notifyPropertyChanged("currentPosition");
                break;
        }
    }

    /** Update the engines (and selected engine) based on game engines
     * available for move analysis.  Notify UI of engine changes. */
    private void updateEngines() {
        engines.clear();
        // The selection is reset and is set again only if an engine type equals the game's current
        // analysis role.
        selectedEngine = null;
        if(game instanceof AnalysisChessGame) {
            AnalysisChessGame game = (AnalysisChessGame) this.game;
            PlayerType role = game.getAnalysisRole();
            for(PlayerType engine : game.getEngineTypes()) {
                EngineEntry entry = new EngineEntry(engine, game.getEngineName(engine));
                engines.add(entry);
                if(engine == role) selectedEngine = entry;
            }
        }
        // Notifies even for a non-analysis game, which leaves an empty list and no selection.
        notifyPropertyChanged("engines");
        notifyPropertyChanged("currentEngine");
    }

    @Override
    public Bundle saveState() {
        Bundle b = super.saveState();
        // Entries are stored as numbered sub-bundles "engines0", "engines1", …, with the count
        // under "enginesSize".
        b.putInt("enginesSize", engines.size());
        for(int i = 0;i < engines.size();i++) {
            b.putBundle("engines" + i, engines.get(i).toBundle());
        }
        if(selectedEngine != null) {
            // The selection is saved as an index into the list, so after restoring it is the same
            // object as a list entry.
            b.putInt("currentEngine", engines.indexOf(selectedEngine));
        }
        return b;
    }

    @Override
    public void restoreState(Bundle b) {
        super.restoreState(b);
        int size = b.getInt("enginesSize");
        engines.clear();
        for(int i = 0;i < size;i++) {
            engines.add(new EngineEntry(b.getBundle("engines" + i)));
        }
        // The saved index is used unchecked against the restored list.
        selectedEngine = b.containsKey("currentEngine") ? engines.get(b.getInt("currentEngine")) : null;
    }
}
