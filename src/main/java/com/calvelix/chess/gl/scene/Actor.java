package com.calvelix.chess.gl.scene;

import com.calvelix.chess.Action;
import com.calvelix.chess.math.Vector3;

/**
 * Any object in a scene that is animated by kinematic methods is referred to as an actor. Actors
 * have position and velocity attributes.
 *
 */
public abstract class Actor extends ShadedObject implements Movable
{
    /**
     * accelerate replaces this vector rather than adding to it.
     */
    protected Vector3 velocity = new Vector3(0, 0, 0);
    /**
     * getDirection returns this same instance, so each call overwrites the previous result.
     */
    protected Vector3 scratch = new Vector3();

    public Actor(GlScene scene, Action action, int id)
    {
        super(scene, action, id);
    }


    public void moveBy(Vector3 vel)
    {
        position.add(vel);
    }

    public void accelerate(Vector3 delta)
    {
        velocity.set(delta);
    }

    @Override
    public void translate(Vector3 pos)
    {
        position.set(pos);
    }

    public Vector3 getDirection()
    {
        Vector3.subtractInto(scratch, position, velocity);
        scratch.normalize();
        return scratch;
    }
}
