/*
 * Kinds of search limit for tournament engines, each with a fixed integer code; fromValue maps a
 * code back to its constant and throws RuntimeException for an unknown code.
 */
package com.calvelix.chess.tournament;

public enum TournamentLevel {
    BLITZ(0),
    SEARCH_DEPTH(1),
    TIME_PER_MOVE(2),
    NODES(3);

    private int value;

    private TournamentLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TournamentLevel fromValue(int value) {
        for (TournamentLevel level : TournamentLevel.values()) {
            if (level.getValue() == value) {
                return level;
            }
        }

        throw new RuntimeException("Invalid ChessTournamentLevel index");
    }
}
