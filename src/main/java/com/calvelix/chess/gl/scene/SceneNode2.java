package com.calvelix.chess.gl.scene;

import android.content.Context;

import com.calvelix.chess.Action;

public abstract class SceneNode2 {
    private static final String TAG = SceneNode.class.getSimpleName();

    protected GlScene scene;

    protected Action settings;

    protected long id;
    
    public boolean visible = true;

    /**
     * onLoaded is stored as the action that flush() performs, so flush must not run when it is
     * null.
     */
    public SceneNode2(GlScene scene, Action onLoaded, long id)
    {
        this.scene = scene;
        settings = onLoaded;
        this.id = id;
    }

    /**
     * Performs the action given at construction.
     */
    protected void flush()
    {
        settings.perform();
    }

    /**
     * Loads the node by raising the {@link #onLoad(Context)} event.
     * @param c The android.content.Context object.
     */
    public void load(Context c)
    {
        onLoad(c);
    }

    /**
     * Disposes the node by raising the {@link #onDispose()} event.
     */
    public void dispose()
    {
        onDispose();
    }

    /**
     * Updates the node by raising the {@link #onUpdate(float)} event.
     * @param delta The frame delta.
     */
    public void update(float delta)
    {
        onUpdate(delta);
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Raised when the node is updated.
     */
    protected void onUpdate(float delta)
    {

    }

    /**
     * Raised when the node is loaded.
     */
    protected void onLoad(Context c)
    {
    }

    /**
     * Raised when the node is disposed.
     */
    protected void onDispose()
    {
    }
}
