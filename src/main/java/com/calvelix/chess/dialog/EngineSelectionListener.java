/*
 * Keeps the tournament dialog's engine in step with its engine spinner by handing the adapter item
 * at the chosen position to setEngine.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.engine.config.EngineConfig;

class EngineSelectionListener implements AdapterView.OnItemSelectedListener {
    final NewTournamentEngineDialog dialog;

    EngineSelectionListener(NewTournamentEngineDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.setEngine(dialog.engineAdapter.getItem(position));
    }

    /**
     * When the spinner loses its selection, null is handed to setEngine rather than keeping the
     * previous engine.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        dialog.setEngine(null);
    }
}
