package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Point2f;
import com.calvelix.chess.math.Vector3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The VertexBuffer class contains the vertex data of a model used for drawing a triangular mesh.
 * The vertex attributes consist of a point defining the location of the vertex, and optional
 * texture coordinates, normal vectors and colors associated with a vertex. The buffer consists
 * of an array of floats storing all vertex attributes contiguously:
 * <p/>
 * <code>
 * startOffset = offset of the vertex coordinate field (0)
 * texOffset = offset of the texcoord field (3)
 * normalOffset = offset of the normal vector field (5 when texcoords are present)
 * <p/>
 * float buffer[] =
 * {
 * (position x, position y, position z)   // Vertex 0
 * (texCoord  x, texCoord  y)             // Optional texcoord
 * (normal    x, normal    y, normal z)   // Optional normal vector
 * (red, green, blue, alpha)              // Optional color
 * <p/>
 * (position x, position y, position z)   // Vertex 1
 * (texCoord  x, texCoord  y)             // Optional texcoord
 * (normal    x, normal    y, normal z)   // Optional normal vector
 * (red, green, blue, alpha)              // Optional color
 * <p/>
 * ...and so on for remaining vertices
 * };
 * <p/>
 * // Number of floats per vertex
 * int stride = 3 + (texCoords ? 2 : 0) + (normalVectors ? 3 : 0) + (colors ? 4 : 0)
 * </code>
 *
 */
public class VertexBuffer
{
    /**
     * Upper bound for the index passed to writeVertex; the capacity is fixed when the buffer is
     * built.
     */
    private int maxVertices;                       // Maximum number of vertices buffer can hold
    private int vertexCount;                       // Current number of vertices in buffer
    private FloatBuffer buffer;                    // Stores vertex data
    private boolean hasTexCoords, hasNormals, hasColors; // Optional vertex attributes present
    private int startOffset, texOffset, normalOffset, colorOffset;
    private int stride;    // Number of floats for an individual vertex


    /**
     * Constructs a vertex buffer with a fixed maximum capacity and optional vertex attributes
     * @param maxVertices   Maximum number of vertices buffer can hold
     * @param hasTexCoords  Flag indicating if vertices have texture coordinates
     * @param hasNormals    Flag indicating if vertices have normal vectors
     * @param hasColors     Flag indicating if vertices have color attributes
     */
    public VertexBuffer(int maxVertices, boolean hasTexCoords, boolean hasNormals, boolean hasColors)
    {
        this.maxVertices = maxVertices;
        this.hasTexCoords = hasTexCoords;
        this.hasNormals = hasNormals;
        this.hasColors = hasColors;

        // All offsets count floats, not bytes, and position always occupies the first three floats
        // of each vertex.
        int floatCount = startOffset = 0;   // Offset for position coords
        floatCount += 3;                    // Vector x, y, and z components

        if(this.hasTexCoords)               // Texture coordinate traits set?
        {
            // With all attributes on, the offsets are texture 3, normal 5 and color 8; without
            // texture coordinates they are normal 3 and color 6.
            texOffset = floatCount;
            floatCount += 2;                // Two components for texture coordinates
        }
        else
            texOffset = -1;                 // No texture coordinates present

        if(this.hasNormals)                 // Normal vector traits set?
        {
            normalOffset = floatCount;
            floatCount += 3;                // 3 components for normal vector
        }
        else
            normalOffset = -1;              // No normal vector present

        if(this.hasColors)                  // Color traits set?
        {
            colorOffset = floatCount;
            floatCount += 4;                // 4 components for RGBA color
        }
        else
            colorOffset = -1;               // No color attribute present

        // For example, all attributes give 3 + 2 + 3 + 4 = 12 floats, and position only gives 3.
        stride = floatCount;                // Store 'stride' which is the number of floats per vertex
        vertexCount = 0;

        // Allocate a direct float buffer to store the vertex data
        int maxFloats = maxVertices * stride;
        // Four bytes per float, so 100 vertices with stride 12 take 1200 floats, or 4800 bytes.
        // The buffer is direct so it can be handed to GL.
        ByteBuffer bblen = ByteBuffer.allocateDirect(maxFloats * 4);
        // The order must be native, or GL reads the floats with their bytes swapped.
        bblen.order(ByteOrder.nativeOrder());
        buffer = bblen.asFloatBuffer();
    }


    public int getVertexCount()         { return vertexCount;   }
    public boolean hasTexCoords()       { return hasTexCoords;  }
    public boolean hasNormals()         { return hasNormals;    }
    public boolean hasColors()          { return hasColors;     }
    public int getStartOffset()         { return startOffset;   }
    public int getTexOffset()           { return texOffset;     }
    public int getNormalOffset()        { return normalOffset;  }
    public int getColorOffset()         { return colorOffset;   }
    public int getStride()              { return stride;        }
    public FloatBuffer getBuffer()      { return buffer;        }


    /**
     * Adds a new vertex with a position and optional texture coordinate, normal vector, and color
     * to the buffer.
     * @param position  The point location of the vertex (required)
     * @param texCoord  The texture coordinate of the vertex (optional)
     * @param normal    The normal vector of the vertex (optional)
     * @param color     The color of the vertex (optional)
     * @return  Number of vertices after adding, or -1 if the buffer is full
     */
    public short addVertex(Vector3 position, Point2f texCoord, Vector3 normal, Color2 color)
    {
        // The vertex goes into the next free slot, and the count grows only when the write
        // succeeds.
        if(writeVertex(vertexCount, position, texCoord, normal, color))
        {
            vertexCount++;
            // The count is narrowed to short, so above 32767 the returned value wraps.
            return (short)vertexCount;
        }

        return -1;
    }

    /**
     * Writes a vertex with a position and optional texture coordinate, normal vector, and color
     * to a specific location in the buffer.
     * @param position  The point location of the vertex (required)
     * @param texCoord  The texture coordinate of the vertex (optional)
     * @param normal    The normal vector of the vertex (optional)
     * @param color     The color of the vertex (optional)
     * @return  Flag indicating if vertex was successfully written or failed
     */
    public boolean writeVertex(int index, Vector3 position, Point2f texCoord, Vector3 normal, Color2 color)
    {
        // Any slot below maxVertices is accepted, including one already written, and vertexCount
        // is left unchanged.
        if(index < 0 || index >= maxVertices)   // Vertex exceeds the allocated buffer limits?
            return false;

        ((Buffer)buffer).position(index * stride);        // Advance to index of vertex offset to write to

        // position is required; a null position throws before anything is written.
        buffer.put(position.x);
        buffer.put(position.y);
        buffer.put(position.z);

        // An attribute is written only when the layout has its slot and the argument is non-null.
        // An argument for a slot the layout lacks is ignored.
        if(this.hasTexCoords && texCoord != null)
        {
            buffer.put(texCoord.x);
            buffer.put(texCoord.y);
        }
        if(this.hasNormals && normal != null)
        {
            buffer.put(normal.x);
            buffer.put(normal.y);
            buffer.put(normal.z);
        }
        if(this.hasColors && color != null)
        {
            buffer.put(color.red);
            buffer.put(color.green);
            buffer.put(color.blue);
            buffer.put(color.alpha);
        }
        // The buffer position is left after this vertex, so readers must rewind it first.
        return true;
   }
}
