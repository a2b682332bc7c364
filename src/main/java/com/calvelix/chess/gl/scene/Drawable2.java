/*
 * Draws with camera matrices and the parent transform; SceneNode also recurses into its children.
 */
package com.calvelix.chess.gl.scene;

public interface Drawable2
{
    void draw(float[] projectionMatrix,
        float[] viewMatrix,
        float[] parentModelMatrix,
        NodeDrawer meshDrawer,
        NodeDrawer childDrawer);
}
