/*
 * Names three kinds of tournament notification: status change, match start and match completion.
 */
package com.calvelix.chess.tournament;

public enum TournamentEvent {
    STATUS_CHANGED,
    MATCH_STARTED,
    MATCH_COMPLETED
}
