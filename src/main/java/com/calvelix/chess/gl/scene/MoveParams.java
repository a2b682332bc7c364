/*
 * Carries one move's endpoints, top speed, acceleration and optional listener, which
 * MoveAnimator.start reads once. The vectors are held by reference, not copied.
 */
package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Vector3;

public class MoveParams
{
    private Vector3 start, end;
    private float speed = 0.0f, acceleration = 0.0f;
    private AnimationListener listener;

    /**
     * With zero acceleration, start's ramp distance becomes infinite or NaN.
     */
    public MoveParams(Vector3 start, Vector3 end, float speed, float acceleration, AnimationListener listener)
    {
        this.start = start;
        this.end = end;
        this.speed = speed;
        this.acceleration = acceleration;
        this.listener = listener;
    }

    public Vector3 getStart() {
        return start;
    }

    public Vector3 getEnd() {
        return end;
    }

    public float getSpeed() { return speed; }

    public float getAcceleration() {
        return acceleration;
    }

    public AnimationListener getListener() {
        return listener;
    }
}
