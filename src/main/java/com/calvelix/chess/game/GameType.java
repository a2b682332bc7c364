package com.calvelix.chess.game;

/**
 * The rating categories of server games; the server's game.library GameType, RatingCategory and
 * HistoryItem are this enum. Its label is the text the server and bundles carry (the constant name),
 * and it is also the name and the request code.
 */
public enum GameType {
    UNTIMED("UNTIMED"),
    LIGHTNING("LIGHTNING"),
    BLITZ("BLITZ"),
    STANDARD("STANDARD");

    private final String label;

    GameType(String label) {
        this.label = label;
    }

    public String getName() {
        return label;
    }

    public String getCode() {
        return label;
    }

    /**
     * The match is exact and case-sensitive. An unknown or null label gives null: no game type.
     */
    public static GameType fromLabel(String label) {
        for (GameType value : GameType.values()) {
            if (value.label.equals(label)) {
                return value;
            }
        }

        return null;
    }

    public static GameType fromName(String name) {
        return fromLabel(name);
    }
}
