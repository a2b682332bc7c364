package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Color2;

/**
 * Supplies the matrices, size, framebuffer and background for one view.
 */
public interface Viewport
{
    float[] getProjectionMatrix();
    int getFramebufferId();
    Color2 getBackgroundColor();
    float[] getViewMatrix();
    int getViewportHeight();
    int getViewportWidth();
}
