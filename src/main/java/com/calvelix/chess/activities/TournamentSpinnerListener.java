/*
 * Makes each selection change in a spinner ask NewTournamentActivity to recompute which sections
 * are visible.
 */
package com.calvelix.chess.activities;

import android.view.View;
import android.widget.AdapterView;

class TournamentSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final NewTournamentActivity activity;

    TournamentSpinnerListener(NewTournamentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        activity.updateSectionVisibility();
    }

    /**
     * Clearing the selection leaves the visible sections as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }
}
