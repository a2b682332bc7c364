/*
 * Three modes, each with a label equal to its name; fromValue maps a label back to its mode and
 * returns SUGGEST for unknown or null input.
 */
package com.calvelix.chess.engine;

public enum MatchMode {

    MATCH("MATCH"),
    NOT_MATCH("NOT_MATCH"),
    SUGGEST("SUGGEST");

    private final String label;

    MatchMode(String label) {
        this.label = label;
    }

    public String getValue() {
        return label;
    }

    public static MatchMode fromValue(String v) {
        for (MatchMode e : values())
            if (e.getValue().equals(v))
                return e;
        return SUGGEST;
    }
}
