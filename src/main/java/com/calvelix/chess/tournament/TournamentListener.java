/*
 * Callback for tournament events; ChessTournamentImpl passes null for any parameter an event does
 * not use.
 */
package com.calvelix.chess.tournament;

public interface TournamentListener {
    void onEvent(TournamentEvent event, Object param1, Object param2);
}
