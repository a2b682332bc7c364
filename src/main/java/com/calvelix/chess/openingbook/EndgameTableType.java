package com.calvelix.chess.openingbook;

/**
 * The endgame table formats that can be preferred. The names are the stored preference values.
 */
public enum EndgameTableType {
    SYZYGY("Syzygy"),
    GAVIOTA("Gaviota");

    private final String label;

    EndgameTableType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
