/*
 * Passes the spinner's engine choice to AnalysisFragment's presenter by looking the entry up by
 * position in the fragment's engines list.
 */
package com.calvelix.chess.fragments.game;

import android.view.View;
import android.widget.AdapterView;

class EngineSelectionListener implements AdapterView.OnItemSelectedListener {
    final AnalysisFragment analysisFragment;

    EngineSelectionListener(AnalysisFragment analysisFragment) {
        this.analysisFragment = analysisFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The range check covers a list that has been cleared or shortened since the spinner last
        // laid out; with no presenter the choice is dropped.
        if (position >= 0 && position < analysisFragment.engines.size() && analysisFragment.analysisModel != null) {
            analysisFragment.analysisModel.setSelectedEngine(analysisFragment.engines.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
