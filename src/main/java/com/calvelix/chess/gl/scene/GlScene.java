/*
 * Base for an OpenGL ES 2.0 scene that is itself the root node container. Loading builds a texture
 * library and a model pipeline and sets global depth state. Each frame updates the child tree and
 * then hands drawing to the subclass through onDraw. renderTarget is the drawing helper: it binds
 * and clears a Viewport's framebuffer and walks the direct children that are Drawable2, passing an
 * identity model matrix. Textures and models can be requested only after loading, because the
 * library and pipeline are created in onLoad.
 */
package com.calvelix.chess.gl.scene;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvelix.chess.Action;
import com.calvelix.chess.gl.obj.MeshLibraryLoader;
import com.calvelix.chess.gl.obj.Model;
import com.calvelix.chess.math.Color2;

public abstract class GlScene extends NodeContainer {
    protected Context context;

    protected TextureLibrary textures;

    protected MeshLibraryLoader pipeline;

    protected int frameCount = 0;

    protected float[] identityMatrix = new float[16];

    /**
     * A root has no owning scene and takes id 0, so the null scene argument is expected here.
     */
    public GlScene(Context context, Action onLoaded)
    {
        super(null, onLoaded, 0);
        this.context = context;
    }

    protected TextureLibrary createTextureLibrary()
    {
        return new TextureLibrary();
    }

    protected MeshLibraryLoader createPipeline()
    {
        return new MeshLibraryLoader(this, context, textures);
    }

    @Override
    protected void onLoad(Context c)
    {
        // The library is created first because createPipeline hands the current textures to the
        // pipeline; swapping these lines would give it the previous library, or null on the first
        // load.
        textures = createTextureLibrary();
        pipeline = createPipeline();

        // Depth is cleared to the far value 1.0, and LEQUAL lets a fragment at equal depth pass,
        // so a surface drawn again at the same depth is not rejected.
        GLES20.glClearDepthf(1.0f);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
    }

    public void reloadResources()
    {
        // Goes through NodeContainer.load, which runs this class's onLoad again, replacing the
        // texture library and pipeline, and then loads every registered child.
        super.load(context);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Gets an OpenGL texture.  If the texture doesn't already exist, an empty texture
     * will be created.
     * @param name Name of the texture.
     * @return Texture object.
     */
    public Texture getTexture(String name)
    {
        return textures.getOrCreateTexture(name);
    }

    public Texture loadTexture(String name)
    {
        return textures.loadTexture(context, name);
    }

    public Model loadModel(int objectId, int materialId, boolean usePortrait)
    {
        return pipeline.loadModel(objectId, materialId, usePortrait);
    }

    public void enableBackfaceCulling(float viewportWidth, float viewportHeight) {
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glCullFace(GLES20.GL_BACK);

        // Counter-clockwise faces are kept and back faces dropped, then the given size is
        // forwarded to onResize.
        onResize(viewportWidth, viewportHeight);
    }

    // Render Pipeline
    protected abstract void onResize(float width, float height);

    protected abstract void onDraw();

    protected void drawNode(Drawable2 node, float[] projection, float[] view, float[] modelMatrix, NodeDrawer nodeDraw, NodeDrawer translucentDraw)
    {
        node.draw(projection, view, modelMatrix, nodeDraw, translucentDraw);
    }

    protected void drawChildren(float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix, NodeDrawer nodeDraw, NodeDrawer translucentDraw)
    {
        if (children != null)
        {
            // Children that are not Drawable2 are skipped, and each drawable receives the same
            // three matrices.
            for (int i = 0; i < children.length; ++i)
            {
                SceneNode2 child = children[i];
                if (child instanceof Drawable2)
                {
                    drawNode((Drawable2) child, projectionMatrix, viewMatrix, modelMatrix, nodeDraw, translucentDraw);
                }
            }
        }
    }

    protected void renderTarget(Viewport viewport, NodeDrawer nodeDraw, NodeDrawer translucentDraw)
    {
        // The value from getFramebufferId is bound as the framebuffer. The clear below therefore
        // applies to that target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, viewport.getFramebufferId());
        Color2 clearColor = viewport.getBackgroundColor();
        GLES20.glClearColor(clearColor.red, clearColor.green, clearColor.blue, clearColor.alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glViewport(0, 0, viewport.getViewportWidth(), viewport.getViewportHeight());

        Matrix.setIdentityM(identityMatrix, 0);
        drawChildren(viewport.getProjectionMatrix(), viewport.getViewMatrix(), identityMatrix, nodeDraw, translucentDraw);
    }

    public void drawFrame(float delta)
    {
        // An infinite delta skips the update, but the frame is still drawn.
        if (!Float.isInfinite(delta))
        {
            update(delta);
        }

        onDraw();
    }

    public Context getContext()
    {
        return context;
    }
}
