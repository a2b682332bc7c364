/*
 * The two screen orientations used to select board preference keys.
 */
package com.calvelix.chess.preferences;

public enum Orientation {
    PORTRAIT, LANDSCAPE
}
