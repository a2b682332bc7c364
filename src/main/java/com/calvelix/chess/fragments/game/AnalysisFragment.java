/*
 * Shows an analysis panel made of a score graph and an engine spinner, kept in step with an
 * AnalysisPresenter set through setAnalysisModel. While the fragment is resumed it is registered
 * as the presenter's state listener: onResume pushes everything through refresh, and
 * onPropertyChanged redraws only the part named by the property. Input flows back through
 * ScoreGraphListener and EngineSelectionListener, which read the package-visible analysisModel and
 * engines fields and write the chosen position or engine into the presenter. The engines list
 * outlives the view and is refilled in place on each engine update.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.canvas.CanvasChessScoreGraphView;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.AnalysisPresenter;
import com.calvelix.chess.presenter.EngineEntry;

import java.util.ArrayList;
import java.util.List;

public class AnalysisFragment extends Fragment implements PropertyListener {
    /**
     * Package-visible so the two listener classes can reach it; null until setAnalysisModel is
     * called.
     */
    AnalysisPresenter analysisModel;

    private CanvasChessScoreGraphView scoreGraph;
    private Spinner engineSpinner;

    /**
     * The same list instance is handed to the adapter, so it must be changed in place, never
     * replaced, for notifyDataSetChanged to show new entries.
     */
    List<EngineEntry> engines = new ArrayList<>();
    private AnalysisEngineAdapter engineAdapter;

    /**
     * Created once per fragment and reattached to each new view, so they survive view recreation.
     */
    private CanvasChessScoreGraphView.CanvasChessScoreGraphViewListener graphListener = new ScoreGraphListener(this);
    private AdapterView.OnItemSelectedListener spinnerListener = new EngineSelectionListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_analysis, container, false);

        scoreGraph = view.findViewById(R.id.game_analysis_score_graph);
        engineSpinner = view.findViewById(R.id.game_analysis_engine_spinner);

        if (scoreGraph != null) {
            scoreGraph.setListener(graphListener);
        }

        engineAdapter = new AnalysisEngineAdapter(getContext(), engines);

        if (engineSpinner != null) {
            engineSpinner.setAdapter(engineAdapter);
            engineSpinner.setOnItemSelectedListener(spinnerListener);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A presenter set after this point is only picked up on the next resume, because
        // registration and the first refresh happen only here.
        if (analysisModel != null) {
            analysisModel.addStateListener(this);
            refresh();
        }
    }

    @Override
    public void onPause() {
        if (analysisModel != null) {
            // Unregistering before the superclass call stops property callbacks from arriving
            // while the fragment is paused.
            analysisModel.removeStateListener(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the listeners and adapter so the destroyed views keep no references to this
        // fragment's objects.
        scoreGraph.setListener(null);
        engineSpinner.setAdapter(null);
        engineSpinner.setOnItemSelectedListener(null);

        scoreGraph = null;
        engineSpinner = null;
        engineAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The entry list is emptied only when the fragment itself goes away, not when just its
        // view is destroyed.
        engines.clear();
    }

    public void setAnalysisModel(AnalysisPresenter analysisModel) {
        this.analysisModel = analysisModel;
    }

    private void refresh() {
        updateScores();
        updateScoreCount();
        updateCurrentPosition();
        updateEngines();
    }

    private void updateScores() {
        if (isAdded() == false) {
            return;
        }

        if (analysisModel != null && scoreGraph != null) {
            scoreGraph.setScores(analysisModel.getScores());
        }
    }

    private void updateScoreCount() {
        if (isAdded() == false) {
            return;
        }

        if (analysisModel != null && scoreGraph != null) {
            scoreGraph.setScoreCount(analysisModel.getScoreCount());
        }
    }

    private void updateCurrentPosition() {
        if (isAdded() == false) {
            return;
        }

        if (analysisModel != null && scoreGraph != null) {
            scoreGraph.setCurrentPosition(analysisModel.getCurrentPosition());
        }
    }

    private void updateEngines() {
        if (isAdded() == false || analysisModel == null || engines == null || engineAdapter == null) {
            return;
        }

        // Rebuilds the shared list from the presenter's current engines. For example, if the
        // presenter now has 3 engines where there were 2 before, the list ends with those 3 in
        // presenter order.
        engines.clear();
        for (EngineEntry entry : analysisModel.getEngines()) {
            engines.add(entry);
        }
        engineAdapter.notifyDataSetChanged();


        // The spinner position is found with indexOf, which compares by equals against the freshly
        // copied entries.
        if (analysisModel.getSelectedEngine() != null) {
            engineSpinner.setSelection(engines.indexOf(analysisModel.getSelectedEngine()));
        }
    }

    @Override
    public void onPropertyChanged(String propertyName) {
        if (isAdded() == false) {
            return;
        }

        // Names not listed here are ignored; a null name makes the String switch throw a
        // NullPointerException.
        switch (propertyName) {
            case "scores": updateScores(); break;
            case "scoreCount": updateScoreCount(); break;
            case "currentPosition": updateCurrentPosition(); break;
            case "engines": updateEngines(); break;
        }
    }
}
