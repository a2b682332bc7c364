/*
 * Forwards each spinner selection to the owning MainActivity, using the position as an index into
 * its challengeCategories list and passing along the Bundle captured at construction.
 */
package com.calvelix.chess.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class ChallengeCategorySelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity owner;
    final Bundle bundle;

    ChallengeCategorySelectListener(MainActivity owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A missing list, or a position past the end of it, makes the call a no-op, so an item the
        // list no longer holds is never fetched.
        if (owner.challengeCategories == null || position >= owner.challengeCategories.size()) {
            return;
        }
        owner.madeChallengeSelection(bundle, owner.challengeCategories.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
