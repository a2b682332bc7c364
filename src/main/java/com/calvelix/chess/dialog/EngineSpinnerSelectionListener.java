/*
 * Relays a spinner selection in the analysis dialog to updateEngineSlot, using the spinner's tag
 * as the slot and the engine config at the same position.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.engine.PlayerType;

class EngineSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final AnalysisGameDialog dialog;

    EngineSpinnerSelectionListener(AnalysisGameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the engines list and spinners without a slot tag are ignored; position
        // 0 passes the null "none" entry.
        if (position >= 0
                && position < dialog.engines.size()
                && parent.getTag() instanceof PlayerType) {

            dialog.updateEngineSlot((PlayerType) parent.getTag(), dialog.engines.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing
    }
}
