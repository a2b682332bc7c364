/*
 * Handles clicks on a tournament dropdown row's close button by sending the close command to the
 * tournament at the position stored in the button's tag.
 */
package com.calvelix.chess.adapter;

import android.view.View;

import com.calvelix.chess.tournament.TournamentCommand;

class TournamentDropdownClickListener implements View.OnClickListener {
    final TournamentAdapter adapter;
    final TournamentAdapter.ChessTournamentDropdownHolder holder;
    TournamentDropdownClickListener(TournamentAdapter.ChessTournamentDropdownHolder holder, TournamentAdapter owner) {
        this.holder = holder;
        this.adapter = owner;
    }

    @Override
    public void onClick(View v) {
        // A tag that is not an Integer, or that lies outside 0 to count - 1, is ignored, so a
        // stale position after the list shrinks does nothing.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            int idx = (Integer)v.getTag();
            if (idx >= 0 && idx < adapter.getCount()) {
                adapter.getItem(idx).handleCommand(TournamentCommand.CLOSE);
            }
        }
    }
}
