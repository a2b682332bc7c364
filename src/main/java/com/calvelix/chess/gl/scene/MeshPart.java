package com.calvelix.chess.gl.scene;

/**
 * MeshParts are logical groupings of an OpenGL vertex/index buffer that make up a larger
 * 3D model. Each part contains a subset of the model's indices for faces sharing a
 * common material.
 *
 */
public class MeshPart implements RenderState
{
    private Mesh mesh;
    private IndexBuffer indexBuffer;
    private Material material;
    /**
     * Zero until Mesh.build assigns it.
     */
    private int indexBufferId;

    public MeshPart(Mesh mesh, int maxTriangles, Material material)
    {
        this.mesh = mesh;
        // maxTriangles is a fixed capacity, and adding past it throws.
        this.indexBuffer = new IndexBuffer(maxTriangles);
        this.material = material;
    }

    public Mesh getMesh()           { return mesh; }
    public IndexBuffer getIndexBuffer() { return indexBuffer; }
    public Material getMaterial()   { return material; }
    /**
     * This is the mesh's shared vertex buffer, not the part's own buffer.
     */
    public int getVertexBufferId()      { return mesh.indexBufferId; }
    public int getIndexBufferId()      { return indexBufferId; }
    public void setIndexBufferId(int id)       { indexBufferId = id; }
}
