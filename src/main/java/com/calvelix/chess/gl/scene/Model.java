package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Color2;

/**
 * The model class encapsulates the geometry of an object for rendering.
 *
 */
public abstract class Model extends SceneNode2 implements Drawable2
{
    public abstract VertexBuffer getVertexBuffer();
    public abstract Color2 getColor();

    protected Model()
    {
        // A model is created with no scene, no action and id 0.
        super(null, null, 0L);
    }
}
