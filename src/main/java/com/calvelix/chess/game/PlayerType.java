/*
 * Describes kinds of player, each with a label equal to its constant name and a parse from a
 * one-character symbol. Unlike PlayerStatus, any unknown label or symbol falls back to NORMAL
 * rather than to a separate unknown value. HUMAN and REMOTE have no symbol, so fromSymbol never
 * returns them. toString gives display text, not the label.
 */
package com.calvelix.chess.game;

public enum PlayerType {
    HUMAN("HUMAN"),
    REMOTE("REMOTE"),
    NORMAL("NORMAL"),
    ADMIN("ADMIN"),
    BLINDFOLD("BLINDFOLD"),
    COMPUTER("COMPUTER"),
    TEAM("TEAM"),
    UNREGISTERED("UNREGISTERED");

    private final String label;

    PlayerType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * An exact, case-sensitive match, so "admin" or a null label gives NORMAL.
     */
    public static PlayerType fromLabel(String label) {
        for (PlayerType value : PlayerType.values()) {
            if (value.getLabel().equals(label)) {
                return value;
            }
        }

        return NORMAL;
    }

    public static PlayerType fromSymbol(char c) {
        switch (c) {
            case '*':
                return ADMIN;
            case 'B':
                return BLINDFOLD;
            case 'C':
                return COMPUTER;
            case 'T':
                return TEAM;
            case 'U':
                return UNREGISTERED;

            // Any other character, including a space or a lowercase letter, counts as a normal
            // player.
            default:
                return NORMAL;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case HUMAN:
                return "Human";
            case REMOTE:
                return "Remote";
            case ADMIN:
                return "Admin";
            case BLINDFOLD:
                return "Blindfold";
            case COMPUTER:
                return "Computer";
            case TEAM:
                return "Team";
            case UNREGISTERED:
                return "Unregistered";
            // Only NORMAL reaches this branch.
            default:
                return "Normal";
        }
    }
}
