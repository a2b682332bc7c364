package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.TriangleIndices;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An IndexBuffer stores a series of indices defining triangles that are part of a triangular mesh:
 * <p/>
 * <code>short buffer[] =
 * {
 *     first vertex,
 *     second vertex,
 *     third vertex,
 *     <p/>
 *     ... index values for remaining vertices
 * };
 * </code>
 *
 */
public class IndexBuffer
{
    private ShortBuffer buffer; // Stores vertex indices
    /**
     * This counts triangles, so the buffer holds three times as many shorts.
     */
    private int count = 0;      // Number of triangles in buffer

    /**
     * Constructs a new empty index buffer
     * @param maxTriangles  Max number of triangles that buffer can hold
     */
    public IndexBuffer(int maxTriangles)
    {
        // Three indices per triangle at 2 bytes each, so 10 triangles take 60 bytes. The order is
        // native for GL.
        ByteBuffer bblen = ByteBuffer.allocateDirect(maxTriangles * 3 * 2);
        bblen.order(ByteOrder.nativeOrder());
        buffer = bblen.asShortBuffer();
    }

    /**
     * Constructs an index buffer initialized with the provided data
     * @param data  Model index data
     * @param count Number of triangles in model
     */
    public IndexBuffer(ShortBuffer data, int count)
    {
        // Capacity comes from data's limit while copying starts at data's position, so callers
        // rewind data first.
        ByteBuffer bblen = ByteBuffer.allocateDirect(data.limit() * 2);
        bblen.order(ByteOrder.nativeOrder());
        buffer = bblen.asShortBuffer();
        buffer.put(data);
        this.count = count;
    }

    public int getCount()           { return count; }
    public ShortBuffer getBuffer()  { return buffer;}


    /**
     * There is no capacity check; the put past the end throws BufferOverflowException.
     */
    public void addTriangle(TriangleIndices indices)
    {
        setTriangle(count, indices);
        count++;
    }

    /**
     * idx counts triangles, so writing starts at short idx * 3. count is not changed.
     */
    public void setTriangle(int idx, TriangleIndices indices)
    {
        ((Buffer)buffer).position(idx * 3);
        buffer.put(indices.first);
        buffer.put(indices.second);
        buffer.put(indices.third);
    }

    /**
     * Clones the index buffer by copying it
     * @return  Clone of this index buffer
     */
    @Override
    public IndexBuffer clone()
    {
        ((Buffer)buffer).position(0);
        // The whole buffer up to its limit is copied, and afterwards this buffer's position sits
        // at that limit.
        return new IndexBuffer(buffer, getCount());
    }
}
