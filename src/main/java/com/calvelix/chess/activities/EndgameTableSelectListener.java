/*
 * Passes the endgame table at the selected spinner position, with the Bundle given at
 * construction, to MainActivity.madeEndgameTableSelection.
 */
package com.calvelix.chess.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class EndgameTableSelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity owner;
    final Bundle bundle;

    EndgameTableSelectListener(MainActivity owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null list or an out-of-range position returns without acting; onNothingSelected is
        // likewise empty.
        if (owner.endgameTables == null || position >= owner.endgameTables.size()) {
            return;
        }
        owner.madeEndgameTableSelection(bundle, owner.endgameTables.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
