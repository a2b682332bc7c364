package com.calvelix.chess.gl.scene;

import android.opengl.GLES20;

import com.calvelix.chess.gl.obj.FaceGroup;
import com.calvelix.chess.gl.obj.ModelGroup;
import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Point2f;
import com.calvelix.chess.math.TriangleIndices;
import com.calvelix.chess.math.Vector3;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mesh object represents the collection of vertices, triangle face coordinates, texture
 * coordinates, and normal vectors used by 3D elements in a scene.
 *
 */
public class Mesh
{
    /**
     * Keyed by material name, with the empty string for parts without a material; a repeated name
     * replaces the earlier part.
     */
    protected Map<String, MeshPart> partsByMaterial;
    protected VertexBuffer vertexBuffer;
    protected GlScene context;
    protected MeshPart[] parts;
    protected String name;
    /**
     * The GL buffer bound as GL_ARRAY_BUFFER for vertex data; MeshPart.getVertexBufferId returns
     * it.
     */
    protected int indexBufferId;


    public Mesh(GlScene scene, String name)
    {
        this.context = scene;
        this.name = name;
        partsByMaterial = new HashMap<String, MeshPart>();
    }

    public Mesh(GlScene scene, String name, VertexBuffer buffer)
    {
        this(scene, name);
        this.vertexBuffer = buffer;
    }

    public Mesh(GlScene scene, String name, int maxVertices, boolean texCoords, boolean normals, boolean colors)
    {
        this(scene, name, new VertexBuffer(maxVertices, texCoords, normals, colors));
    }

    public Mesh(GlScene scene, String name, int maxVertices)
    {
        // All three optional attributes are on, matching what build writes for every vertex.
        this(scene, name, maxVertices, true, true, true);
    }

    public VertexBuffer getVertexBuffer()   { return vertexBuffer;    }
    public MeshPart getPart(String matName) { return partsByMaterial.get(matName);     }

    /**
     * Builds a mesh and its OpenGL buffers from a 3d model (obj) group.
     * @param modelGroup  Obj model
     * @return  The built mesh
     */
    public static Mesh build(GlScene scene, ModelGroup modelGroup)
    {
        // Partition all faces by their material:

        Map<com.calvelix.chess.gl.obj.Material, List<FaceGroup>> facesByMat =
                new HashMap<com.calvelix.chess.gl.obj.Material, List<FaceGroup>>();

        // Faces without a material share the null key, which HashMap allows.
        for(FaceGroup face : modelGroup.getFaces())
        {
            if(!facesByMat.containsKey(face.material))
                facesByMat.put(face.material, new ArrayList<FaceGroup>());

            facesByMat.get(face.material).add(face);
        }

        // Begin building mesh
        Mesh mesh = new Mesh(scene, modelGroup.getName(), modelGroup.getFaceCount() * 3);

        // Build map of indices and vertices for each face grouping
        int k = 0;  // Will keep track of cumulative vertex indices of each face grouping

        for(com.calvelix.chess.gl.obj.Material mat : facesByMat.keySet())
        {
            // HashMap order decides where each group lands in the vertex buffer, and k keeps the
            // indices consistent whatever that order is.
            List<FaceGroup> group = facesByMat.get(mat);

            // Create a MeshPart for each group of faces with common material
            Material material = null;
            if(mat != null)
                material = Material.fromData(scene, mat);

            MeshPart part = new MeshPart(mesh, group.size() * 2, material);

            for(FaceGroup face : group)
            {
                // Append the vertices of the face
                for(int v=0; v < face.vertexCount; v++)
                {
                    Vector3 position = modelGroup.getVertex(face.vertexIndices[v]);
                    Point2f texture;
                    Vector3 normal;
                    if(face.hasTexCoords)
                        texture = modelGroup.getTexCoord(face.texCoordIndices[v]).clone();
                    else
                        texture = new Point2f();

                    if(face.hasNormals)
                        normal = modelGroup.getNormal(face.normalIndices[v]);
                    else
                        normal = new Vector3();

                    // Every built vertex is opaque white.
                    Color2 color = new Color2(1,1,1,1);

                    // The returned count is ignored.
                    mesh.getVertexBuffer().addVertex(position, texture, normal, color);
                }

                // Add vertex indices for triangular faces
                if(face.vertexCount == 3)
                {
                    // k is this face's first vertex in the shared buffer. A triangle followed by a
                    // quad gives (0,1,2), then (3,4,6) and (4,5,6).
                    part.getIndexBuffer().addTriangle(new TriangleIndices(k, k+1, k+2));
                }
                else if(face.vertexCount == 4)
                {
                    // Split four sided faces into two triangles
                    part.getIndexBuffer().addTriangle(new TriangleIndices(k, k+1, k+3));
                    // The two triangles share the diagonal from k+1 to k+3.
                    part.getIndexBuffer().addTriangle(new TriangleIndices(k+1, k+2, k+3));
                }
                // Else, no triangles are added for this face

                // Update the cumulative vertex index by the total vertices of current face
                k += face.vertexCount;
            }

            // A group with no material is stored under the empty-string key.
            mesh.partsByMaterial.put(material != null ? material.getName() : "", part);
        }

        // Generate OpenGl vertex, index buffers

        // Generate buffers for vertices and indices
        int buffCount = mesh.partsByMaterial.size() + 1;
        // Slot 0 holds the vertex data and each remaining slot holds one part's indices.
        int[] buffers = new int[buffCount];
        // GL calls need a current GL context on the calling thread.
        GLES20.glGenBuffers(buffCount, buffers, 0);
        mesh.indexBufferId = buffers[0];

        // Pass vertex data to vertex OpenGL buffer
        ((Buffer)mesh.vertexBuffer.getBuffer()).position(0);
        // The vertex buffer is rewound first so the upload starts at vertex 0. Only written
        // vertices are sent: stride 12 times 30 vertices times 4 bytes is 1440 bytes.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.indexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.vertexBuffer.getStride() * mesh.vertexBuffer.getVertexCount() * 4,
                mesh.vertexBuffer.getBuffer(), GLES20.GL_STATIC_DRAW);

        // Pass triangle index data for each mesh part
        k = 1;
        for(MeshPart part : mesh.partsByMaterial.values())
        {
            // Ids are handed out in values() order, the same order used to fill parts below.
            part.setIndexBufferId(buffers[k]);

            // Pass index data to index OpenGL buffer
            ((Buffer)part.getIndexBuffer().getBuffer()).position(0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, part.getIndexBufferId());
            // Three shorts per triangle at 2 bytes each, so 10 triangles upload 60 bytes.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, part.getIndexBuffer().getCount() * 3 * 2,
                    part.getIndexBuffer().getBuffer(), GLES20.GL_STATIC_DRAW);

            k++;
        }

        k = 0;
        mesh.parts = new MeshPart[mesh.partsByMaterial.size()];
        for(MeshPart part : mesh.partsByMaterial.values())
        {
            mesh.parts[k] = part;
            k++;
        }

        return mesh;
    }

    /**
     * Draws the mesh using the specified shader to render the model
     *
     * @param modelMatrix  Transform matrix applied to the model
     * @param drawer    Object responsible for drawing a specific mesh part
     */
    public void draw(SceneNode node, float[] projMatrix, float[] viewMatrix, float[] modelMatrix, NodeDrawer drawer)
    {
        // parts is only filled by build, so meshes made by the constructors alone draw nothing.
        if(parts != null)
        {
            for(int k=0; k < parts.length; k++)
            {
                drawer.draw(node, parts[k], projMatrix, viewMatrix, modelMatrix);
            }
        }
    }

}
