package com.calvelix.chess.gl.scene;

/**
 * Renders a {@link Drawable2} node.
 */
public interface NodeDrawer
{
    /**
     * Draws the specified node.
     * @param node The node to draw.
     * @param state A custom render state to be passed to the node drawer.
     */
    void draw(Drawable2 node, RenderState state, float[] projection, float[] view, float[] modelMatrix);
}
