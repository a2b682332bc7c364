package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Color2;

/**
 * Supplies the matrices, size, clear flags and background for one view.
 */
public interface Viewport
{
    float[] getProjectionMatrix();
    int getClearFlags();
    Color2 getBackgroundColor();
    float[] getViewMatrix();
    int getViewportWidth();
    int getViewportHeight();
}
