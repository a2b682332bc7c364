/*
 * Lists the opening book file formats; POLYGLOT is the only one.
 */
package com.calvelix.chess.game;

public enum OpeningBookFormat {
    POLYGLOT
}
