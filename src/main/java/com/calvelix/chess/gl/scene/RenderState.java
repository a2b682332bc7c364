package com.calvelix.chess.gl.scene;

/**
 * A stub interface used to pass specific render state information to
 * {@link com.calvelix.chess.gl.scene.NodeDrawer} implementations.
 */
public interface RenderState
{
}
