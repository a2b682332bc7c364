/*
 * Lifecycle states of a tournament, each with a localized label read from the app's string
 * resources.
 */
package com.calvelix.chess.tournament;

import android.content.Context;

import com.calvelix.chess.R;

public enum TournamentStatus {
    READY,
    PLAYING,
    PAUSED,
    COMPLETED,
    CANCELLED;

    public String getLabel(Context context) {
        switch (this) {
            case CANCELLED:
                return context.getString(R.string.tournament_status_cancelled);
            case COMPLETED:
                return context.getString(R.string.tournament_status_completed);
            case PAUSED:
                return context.getString(R.string.tournament_status_paused);
            case PLAYING:
                return context.getString(R.string.tournament_status_playing);
            case READY:
                return context.getString(R.string.tournament_status_ready);
        }

        // Every one of the five constants has its own case above, so this null is never reached
        // for any of them.
        return null;
    }
}
