/*
 * Callback receiving tournament events with up to two event-specific arguments.
 */
package com.calvelix.chess.tournament;

public interface TournamentListener2 {
    void onEvent(TournamentEvent2 event, Object arg1, Object arg2);
}
