package com.calvelix.chess.engine;

public enum ThinkingPlayers {

    NONE("NONE"),
    THINKING_PLAYER("THINKING_PLAYER"),
    OPPONENT_PLAYER("OPPONENT_PLAYER"),
    BOTH_PLAYERS("BOTH_PLAYERS"),
    ;

    private String value;

    ThinkingPlayers(String value) {
        this.value = value;
    }

    /**
     * Returns the enum value for the associated name.
     * @param value The value to lookup.
     * @return A matching enum value, or null.
     */
    public static com.calvelix.chess.engine.ThinkingPlayers fromName(String value) {
        for (com.calvelix.chess.engine.ThinkingPlayers v : values()) {
            if (v.value.equals(value))
                return v;
        }
        return null;
    }
}
