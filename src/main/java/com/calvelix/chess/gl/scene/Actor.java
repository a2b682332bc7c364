package com.calvelix.chess.gl.scene;

import com.calvelix.chess.Action;
import com.calvelix.chess.math.Vector3;

/**
 * Any object in a scene that is placed and aimed is referred to as an actor. Actors have a
 * position and a target, the point they look at.
 *
 */
public abstract class Actor extends ShadedObject implements Movable
{
    /**
     * setTarget replaces this vector rather than adding to it.
     */
    protected Vector3 target = new Vector3(0, 0, 0);
    /**
     * getDirection returns this same instance, so each call overwrites the previous result.
     */
    protected Vector3 scratch = new Vector3();

    public Actor(GlScene scene, Action action, int id)
    {
        super(scene, action, id);
    }


    public void moveBy(Vector3 delta)
    {
        position.add(delta);
    }

    public void setTarget(Vector3 target)
    {
        this.target.set(target);
    }

    @Override
    public void translate(Vector3 pos)
    {
        position.set(pos);
    }

    public Vector3 getDirection()
    {
        Vector3.subtractInto(scratch, position, target);
        scratch.normalize();
        return scratch;
    }
}
