/*
 * Acts as an off-screen render target seen from a light: a framebuffer with an RGBA colour texture
 * and a 16-bit depth renderbuffer, both sized to the map, plus a perspective projection and a
 * look-at view. Because it implements Viewport, GlScene.renderTarget can bind it, clear it to
 * white and draw the scene into it. Other passes then read the colour texture through
 * getDepthTextureId. Every move or retarget rebuilds the view matrix at once, while the projection
 * is fixed when the node loads.
 */
package com.calvelix.chess.gl.scene;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.calvelix.chess.Action;
import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Vector3;

public class ShadowMapDirectionalLight extends Actor implements Viewport
{
    private static final String TAG = "ShadowMapDirectionalLight";

    /**
     * White clears the map before each renderTarget pass, matching the clear done at load.
     */
    private static final Color2 clearColor = new Color2(1f, 1f, 1f, 1f);

    protected int framebufferId;

    protected int depthBufferId;

    protected int depthTextureId;

    protected float[] viewMatrix = new float[16];

    protected float[] projectionMatrix = new float[16];

    /**
     * The width of the map, in pixels.
     */
    protected int mapWidth;

    /**
     * The height of the map, in pixels.
     */
    protected int mapHeight;

    protected float fieldOfView;

    protected float nearPlane;

    protected float farPlane;

    public ShadowMapDirectionalLight(GlScene scene, Action onLoaded, int lightNum, int mapWidth, int mapHeight, float fieldOfView, float nearPlane, float farPlane)
    {
        // The light number becomes this node's id.
        super(scene, onLoaded, lightNum);
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.fieldOfView = fieldOfView;
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
    }

    @Override
    public void moveBy(Vector3 delta) {
        super.moveBy(delta);
        updateViewMatrix();
    }

    @Override
    public void translate(Vector3 position) {
        super.translate(position);
        updateViewMatrix();
    }

    @Override
    public void setTarget(Vector3 target) {
        super.setTarget(target);

        updateViewMatrix();
    }

    @Override
    protected void onLoad(Context c)
    {
        framebufferId = createFramebuffer();
        depthTextureId = createDepthTexture();
        depthBufferId = createRenderbuffer();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTextureId);
        // Null data allocates mapWidth × mapHeight RGBA storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mapWidth, mapHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // Magnification and minification filters.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // Wrap parameters.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
        // Depth for the pass lives in this renderbuffer; the texture above is attached as colour,
        // not as depth.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mapWidth, mapHeight);

        // The framebuffer must be bound before the two attach calls, because they act on whatever
        // framebuffer is currently bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, depthTextureId, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBufferId);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        // The new map is cleared to white only when the framebuffer is complete; otherwise the
        // failure is logged and loading continues.
        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        else
        {
            Log.e(TAG, "Framebuffer is not complete!");
        }

        // This framebuffer stays bound after onLoad returns.
        buildProjection(mapWidth, mapHeight);
    }

    private void buildProjection(int width, int height)
    {
        // fieldOfView is the horizontal angle in degrees: 90° with near plane 1 gives halfWidth 1,
        // and a 1024 × 512 map (aspect 2) gives a vertical half-extent of 0.5.
        float halfWidth = nearPlane * (float) Math.tan(Math.toRadians(fieldOfView) / 2);
        float aspect = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -halfWidth, halfWidth, -halfWidth / aspect, halfWidth / aspect, nearPlane, farPlane);
    }

    private void updateViewMatrix()
    {
        // The position is the eye, the target is the look-at point, and +Y is up.
        Matrix.setLookAtM(viewMatrix, 0, position.x, position.y, position.z, target.x, target.y, target.z, 0f, 1f, 0f);
    }

    private int createDepthTexture()
    {
        int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        return textureHandle[0];
    }

    private int createFramebuffer()
    {
        int[] framebufferHandle = new int[1];

        GLES20.glGenFramebuffers(1, framebufferHandle, 0);

        return framebufferHandle[0];
    }

    private int createRenderbuffer()
    {
        int[] renderbufferHandle = new int[1];

        GLES20.glGenRenderbuffers(1, renderbufferHandle, 0);

        return renderbufferHandle[0];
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
    public int getFramebufferId()
    {
        return framebufferId;
    }

    /**
     * The returned texture is the colour attachment; the depth renderbuffer cannot be sampled as a
     * texture.
     */
    public int getDepthTextureId()
    {
        return depthTextureId;
    }

    @Override
    public int getViewportWidth() {
        return mapWidth;
    }

    @Override
    public int getViewportHeight() {
        return mapHeight;
    }

    public float getNearPlane()
    {
        return nearPlane;
    }

    public float getFarPlane()
    {
        return farPlane;
    }

    @Override
    public Color2 getBackgroundColor()
    {
        return clearColor;
    }
}
