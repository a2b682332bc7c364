/*
 * Board contexts; each one selects its own stored board scale and size.
 */
package com.calvelix.chess.preferences;

public enum BoardMode {
    ACTIVE, COMPLETE, ANALYSIS, EDITOR, OPENINGS
}
