/*
 * Captures the starting speed and constant deceleration for bringing a Movable to rest, and
 * derives how far it travels before stopping.
 */
package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Vector3;

public class Decelerator {
    private Movable camera;

    private float initialSpeed = 0f;

    private float deceleration = 0f;

    private float stoppingDistance;

    private boolean finished;

    private Vector3 position = new Vector3();

    private Vector3 velocity = new Vector3();

    private Vector3 acceleration = new Vector3();

    public Decelerator(Movable camera, float initialSpeed, float deceleration) {
        this.camera = camera;
        this.initialSpeed = initialSpeed;
        this.deceleration = deceleration;
        finished = false;
        // Uses v² / (2a): speed 4 at deceleration 2 gives 16 / 4 = 4 units.
        stoppingDistance = this.initialSpeed * this.initialSpeed / (this.deceleration * 2);
        velocity.set(0,0,0);
        acceleration.set(0,0,0);
    }
}
