/*
 * Tournament pairing schemes, each with a fixed integer code; fromValue returns the constant with
 * a given code and throws RuntimeException when none matches.
 */
package com.calvelix.chess.tournament;

public enum TournamentMode {
    ROUND_ROBIN(0),
    GAUNTLET(1);

    private int value;

    private TournamentMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TournamentMode fromValue(int value) {
        for (TournamentMode level : TournamentMode.values()) {
            if (level.getValue() == value) {
                return level;
            }
        }

        throw new RuntimeException("Invalid ChessTournamentMode index");
    }
}
