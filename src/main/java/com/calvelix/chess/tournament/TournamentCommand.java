/*
 * User commands for a tournament; ChessTournamentImpl accepts each only in certain statuses.
 */
package com.calvelix.chess.tournament;

public enum TournamentCommand {
    PAUSE,
    PLAY,
    CANCEL,
    CLOSE
}
