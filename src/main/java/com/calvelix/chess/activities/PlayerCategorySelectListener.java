/*
 * Sends the player category at the chosen spinner position, together with the Bundle saved at
 * construction, to MainActivity.madePlayerSelection.
 */
package com.calvelix.chess.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class PlayerCategorySelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity owner;
    final Bundle bundle;

    PlayerCategorySelectListener(MainActivity owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // If the list has not been set, or the position is at or beyond its size, the method
        // returns before any lookup.
        if (owner.playerCategories == null || position >= owner.playerCategories.size()) {
            return;
        }
        owner.madePlayerSelection(bundle, owner.playerCategories.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
