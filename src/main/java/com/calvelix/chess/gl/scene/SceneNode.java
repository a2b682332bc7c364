package com.calvelix.chess.gl.scene;

import android.opengl.Matrix;

import com.calvelix.chess.Action;
import com.calvelix.chess.math.Vector3;

/**
 * A SceneNode places a Mesh in a GlScene. A SceneNode can override the mesh's material and
 * provide variable positioning, rotation and scale.
 *
 */
public class SceneNode extends NodeContainer implements Drawable2
{
    // Offset of the node relative to its parent
    public Vector3 position = new Vector3(0, 0, 0);
    /**
     * Angles are in degrees, as Matrix.rotateM expects.
     */
    protected Vector3 rotation = new Vector3(0, 0, 0);
    protected Vector3 scale = new Vector3(1, 1, 1);      // XYZ - axis scale
    /**
     * Used when overrideMaterial is set or a part has no material.
     */
    protected Material material = new Material();
    protected boolean overrideMaterial = false;
    /**
     * Rebuilt on every draw and handed to children as their parent matrix.
     */
    protected float[] modelMatrix = new float[16];
    protected Mesh mesh; // Provides the vertices, faces, texture coordinates and normal vectors for 3D model elements

    public SceneNode(GlScene context, Action action, Mesh mesh, int id)
    {
        super(context, action, id);
        this.mesh = mesh;
    }

    public SceneNode(GlScene context, Action action, Mesh mesh)
    {
        // Integer.MIN_VALUE is the id of nodes built without one.
        this(context, action, mesh, Integer.MIN_VALUE);
    }

    // Mutators
    public void setPosition(float x, float y, float z)
    {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public void setRotation(float x, float y, float z)
    {
        rotation.x = x;
        rotation.y = y;
        rotation.z = z;
    }

    public void setScale(float x, float y, float z)
    {
        scale.x = x;
        scale.y = y;
        scale.z = z;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }


    protected void drawMesh(float[] projMatrix, float[] viewMatrix, float[] modelMat, NodeDrawer drawer)
    {
        // Draw the mesh if one is attached
        if(mesh != null)
            mesh.draw(this, projMatrix, viewMatrix, modelMat, drawer);
    }

    protected void computeModelMatrix(float[] parentMatrix)
    {
        // The matrix is parent × T × Rx × Ry × Rz × S. Vertices are scaled, rotated about Z, Y,
        // then X, and translated last.
        Matrix.translateM(modelMatrix, 0, parentMatrix, 0, position.x, position.y, position.z);
        Matrix.rotateM(modelMatrix, 0, rotation.x, 1, 0, 0);
        Matrix.rotateM(modelMatrix, 0, rotation.y, 0, 1, 0);
        Matrix.rotateM(modelMatrix, 0, rotation.z, 0, 0, 1);
        Matrix.scaleM(modelMatrix, 0, scale.x, scale.y,  scale.z);
    }

    @Override
    public void draw(float[] projMatrix, float[] viewMatrix, float[] parentModelView, NodeDrawer drawer, NodeDrawer drawer2)
    {
        // An invisible node skips its children as well.
        if(!visible)
            return;

        computeModelMatrix(parentModelView);
        drawMesh(projMatrix, viewMatrix, modelMatrix, drawer);

        // Children are read under the lock and drawn after this node's mesh.
        lock.lock();
        try     // Recursively draw children
        {
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                    if (children[i] instanceof Drawable2)
                        ((Drawable2)children[i]).draw(projMatrix, viewMatrix, modelMatrix, drawer, drawer2);
            }
        }
        finally {   lock.unlock();  }
    }

    public boolean isOverrideMaterial()
    {
        return overrideMaterial;
    }

    public Material getMaterial()
    {
        return material;
    }

    /**
     * Returns the node's own material when material override is set or the part has no
     * material; otherwise returns the part's material.
     *
     * @param part  Part of the preloaded model the element represents
     * @return  The material attribute to use for the specified part
     */
    public Material getPartMaterial(MeshPart part)
    {
        Material partMat = part.getMaterial();

        if(this.isOverrideMaterial() || partMat == null)
            return getMaterial();

        return partMat;
    }

    public Texture getPartTexture(MeshPart part)
    {
        // This ignores the override flag and gives null when the part has no material.
        return part.getMaterial() != null ? part.getMaterial().getTexture() : null;
    }

    public Vector3 getPosition() { return position;     }

    public Texture getTextureOverride(MeshPart part)
    {
        // This always returns null here.
        return null;
    }
}
