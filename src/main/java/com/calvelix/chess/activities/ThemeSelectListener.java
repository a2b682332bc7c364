/*
 * Passes the tournament at the selected spinner position in the activity's tournamentAdapter to
 * TournamentManager.setCurrentTournament; clearing the selection leaves things as they are.
 */
package com.calvelix.chess.activities;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentManager;

class ThemeSelectListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    ThemeSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        TournamentManager.setCurrentTournament(activity.tournamentAdapter.getItem(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
