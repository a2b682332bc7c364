/*
 * Keeps a radius and a (polar, azimuth) angle pair, clamps them to optional limits, and converts
 * them to a Cartesian point that is pushed to the camera with translate. The camera moves only
 * when a limit, zoom or rotate call runs that update; construction alone does not move it.
 */
package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Vector2;
import com.calvelix.chess.math.Vector3;

/**
 * Positions a {@link Movable} on a sphere around the origin, using a radius and two angles.
 */
public class OrbitCamera
{
    protected float radius = 13.0f;

    protected Vector2 angles = new Vector2(0, 0);

    /**
     * NaN means no limit: any comparison with NaN is false, so an unset bound never clamps.
     */
    protected float minRadius = Float.NaN;

    protected float maxRadius = Float.NaN;

    protected float minPolar = Float.NaN;

    protected float maxPolar = Float.NaN;

    protected float minAzimuth = Float.NaN;

    protected float maxAzimuth = Float.NaN;

    protected Movable camera;

    public OrbitCamera(Movable camera, float initialRadius, Vector2 initialAngles)
    {
        this.camera = camera;

        radius = initialRadius;
        angles = initialAngles;
    }

    private void updatePosition()
    {
        if (minRadius != Float.NaN && radius < minRadius) {
            radius = minRadius;
        }

        if (maxRadius != Float.NaN && radius > maxRadius) {
            radius = maxRadius;
        }

        if (minPolar != Float.NaN && angles.x < minPolar) {
            angles.x = minPolar;
        }

        if (maxPolar != Float.NaN && angles.x > maxPolar) {
            angles.x = maxPolar;
        }

        if (minAzimuth != Float.NaN && angles.y < minAzimuth) {
            angles.y = minAzimuth;
        }

        if (maxAzimuth != Float.NaN && angles.y > maxAzimuth) {
            angles.y = maxAzimuth;
        }

        // The polar angle is measured from +Y: radius 10, polar π/2, azimuth 0 gives (10, 0, 0),
        // while polar 0 gives (0, 10, 0).
        float x = (float) ((double) radius * Math.sin(angles.x) * Math.cos(angles.y));
        float y = (float) ((double) radius * Math.cos(angles.x));
        float z = (float) ((double) radius * Math.sin(angles.x) * Math.sin(angles.y));

        camera.translate(new Vector3(x, y, z));
    }

    public void setRadiusLimits(float min, float max) {
        minRadius = min;
        maxRadius = max;
        updatePosition();
    }

    public void setPolarLimits(float min, float max) {
        minPolar = min;
        maxPolar = max;
        updatePosition();
    }

    public float zoom(float amount)
    {
        // Positive amounts move the camera away; the returned radius is the value after clamping.
        radius += amount;

        updatePosition();

        return radius;
    }

    public Vector2 rotate(Vector2 change)
    {
        angles.x += change.x;
        angles.y += change.y;

        updatePosition();

        // Returns the stored angles object itself, after clamping, not a copy.
        return angles;
    }

    public Vector2 getAngles()
    {
        return angles;
    }
}
