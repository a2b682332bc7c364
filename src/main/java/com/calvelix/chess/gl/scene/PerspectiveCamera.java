package com.calvelix.chess.gl.scene;

import android.opengl.Matrix;

import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Vector3;

/**
 * A symmetric frustum camera. translate rebuilds the view matrix and setViewportSize rebuilds the
 * projection.
 */
public class PerspectiveCamera implements Viewport, Movable
{
    protected GlScene context;
    /**
     * viewMatrix stays all zeros until translate is called, and up is the fixed up vector for
     * setLookAtM.
     */
    protected Vector3 eye = new Vector3(0, 0, 0), target = new Vector3(0, 0, 0), up = new Vector3(0, 1, 0);
    protected float fieldOfView, nearPlane, farPlane;
    protected float[] projectionMatrix = new float[16];
    protected float[] viewMatrix = new float[16];
    protected int viewportWidth, viewportHeight;

    private static final Color2 BLACK = new Color2(0, 0, 0, 1);

    /**
     * Constructor
     * @param fieldOfView  field of view in degrees
     * @param nearPlane    Distance to front clipping plane with respect to camera's local coordinate system
     * @param farPlane     Distance to the back clipping plane with respect to camera's local coordinate system
     */
    public PerspectiveCamera(GlScene scene, float fieldOfView, float nearPlane, float farPlane)
    {
        this.context = scene;
        this.fieldOfView = fieldOfView;
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
    }

    protected void updateProjection()
    {
        // Compute half dimensions of near plane; assumes perspective camera and symmetrical viewport
        float top = nearPlane * (float)Math.tan(Math.toRadians(fieldOfView) / 2.0);
        // Height must be nonzero. For example, fov 60, near 1 and 800x480 give top 0.577, aspect
        // 1.667, x ±0.577 and y ±0.346.
        float aspectRatio = (float)viewportWidth / (float)viewportHeight;

        // Update projection matrix for the new aspect ratio:
        Matrix.frustumM(projectionMatrix, 0,
            -top,
            top,
            -top / aspectRatio,
            top / aspectRatio,
            nearPlane, farPlane);
    }

    protected void updateViewMatrix()
    {
        Matrix.setLookAtM(viewMatrix, 0,
            eye.x, eye.y, eye.z,
            target.x, target.y, target.z,
            up.x, up.y, up.z);
    }

    @Override
    public void translate(Vector3 newPos)
    {
        this.eye.set(newPos);
        updateViewMatrix();
    }


    @Override
    public float[] getProjectionMatrix()
    {
        return projectionMatrix;
    }

    @Override
    public float[] getViewMatrix()
    {
        return viewMatrix;
    }

    @Override
    public int getViewportHeight()
    {
        return viewportHeight;
    }

    @Override
    public int getViewportWidth()
    {
        return viewportWidth;
    }

    @Override
    public Color2 getBackgroundColor()
    {
        return BLACK;
    }

    public void setViewportSize(float width, float height)
    {
        // Fractional sizes are truncated toward zero before the projection is rebuilt.
        this.viewportWidth = (int)width;
        this.viewportHeight = (int)height;
        updateProjection();
    }

    @Override
    public int getFramebufferId()
    {
        // Returning 0 binds the default framebuffer, the screen.
        return 0;
    }
}
