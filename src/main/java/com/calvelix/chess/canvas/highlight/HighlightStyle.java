/*
 * Selects what a highlight draws: nothing, square borders, an arrow, or both.
 */
package com.calvelix.chess.canvas.highlight;

public enum HighlightStyle {
    NONE,
    BORDER,
    ARROW,
    BORDER_AND_ARROW;
}
