/*
 * Describes player availability states. Each state's label equals its constant name, and states
 * can also be parsed from a one-character symbol. Unknown labels or symbols give NONE. OFFLINE has
 * no symbol, so fromSymbol never yields it. toString returns display text rather than the label,
 * so round-trip through getLabel and fromLabel instead.
 */
package com.calvelix.chess.game;

public enum PlayerStatus {
    NONE("NONE"),
    OFFLINE("OFFLINE"),
    INACTIVE("INACTIVE"),
    NOT_AVAILABLE("NOT_AVAILABLE"),
    AVAILABLE("AVAILABLE"),
    IN_GAME("IN_GAME"),
    EXAMINING("EXAMINING"),
    IN_TOURNAMENT("IN_TOURNAMENT");

    private final String label;

    PlayerStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The match is exact and case-sensitive, so "available" or a null label gives NONE.
     */
    public static PlayerStatus fromLabel(String label) {
        for (PlayerStatus value : PlayerStatus.values()) {
            if (value.getLabel().equals(label)) {
                return value;
            }
        }

        return NONE;
    }

    public static PlayerStatus fromSymbol(char c) {
        switch (c) {
            // A plain space means available, so the symbol character must not be trimmed away
            // before parsing.
            case ' ':
                return AVAILABLE;
            case '.':
                return INACTIVE;
            case ':':
                return NOT_AVAILABLE;
            case '#':
                return EXAMINING;
            case '^':
                return IN_GAME;
            case '&':
                return IN_TOURNAMENT;

            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case OFFLINE:
                return "Offline";
            case INACTIVE:
                return "Inactive";
            case NOT_AVAILABLE:
                return "Not Available";
            case AVAILABLE:
                return "Available";
            case IN_GAME:
                return "In game";
            case EXAMINING:
                return "Examining";
            case IN_TOURNAMENT:
                return "In Tournament";
            // Only NONE reaches this branch, and it shows as "-".
            default:
                return "-";
        }
    }
}
