/*
 * Maps a spinner position onto MainActivity.seekCategories and passes that entry, with the stored
 * Bundle, to madeSeekSelection.
 */
package com.calvelix.chess.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class SeekCategorySelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity owner;
    final Bundle bundle;

    SeekCategorySelectListener(MainActivity owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null list or an out-of-range position is ignored; clearing the selection also does
        // nothing.
        if (owner.seekCategories == null || position >= owner.seekCategories.size()) {
            return;
        }
        owner.madeSeekSelection(bundle, owner.seekCategories.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
