/*
 * Looks up the game category at the selected spinner position and hands it, with the stored
 * Bundle, to MainActivity.madeGameSelection.
 */
package com.calvelix.chess.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class GameCategorySelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity owner;
    final Bundle bundle;

    GameCategorySelectListener(MainActivity owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Without a loaded list, or with a position at or past its size, the selection is ignored.
        if (owner.gameCategories == null || position >= owner.gameCategories.size()) {
            return;
        }
        owner.madeGameSelection(bundle, owner.gameCategories.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
