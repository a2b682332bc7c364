/*
 * Render quality levels, which GlChessBoard maps to overlay texture sizes.
 */
package com.calvelix.chess.gl;

public enum RenderQuality {

    ULTRA,
    HIGH,
    MEDIUM,
    LOW
}
