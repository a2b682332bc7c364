/*
 * Kinds of change the tournament manager announces to its listeners.
 */
package com.calvelix.chess.tournament;

public enum TournamentEvent2 {
    TOURNAMENT_REGISTERED,
    TOURNAMENT_UNREGISTERED,
    CURRENT_TOURNAMENT_CHANGED
}
