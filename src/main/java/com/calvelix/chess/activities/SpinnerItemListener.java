/*
 * Holds the owning MainActivity so that each selection reads the current sectionAdapter and
 * gameController fields at the moment the event arrives.
 */
package com.calvelix.chess.activities;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.GameController;
import com.calvelix.chess.game2.AbstractChessGame;

/**
 * Sends the game chosen in the section spinner to the controller's setActiveGame.
 */
class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    SpinnerItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is dropped when either field is still null or the position is past the
        // adapter's count.
        if (activity.sectionAdapter != null && position < activity.sectionAdapter.getCount() && activity.gameController != null) {
            GameController ctrl = activity.gameController;
            ctrl.setActiveGame(activity.sectionAdapter.getItem(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
