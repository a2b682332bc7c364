/*
 * Mutable three-component float vector. normalize, add, subtract and scale change this vector and
 * return it, so calls can be chained. The static sum, difference and scaled allocate a new vector,
 * dot returns a float, and none of them changes its arguments. subtractInto instead writes into an
 * output the caller supplies, and toArray exposes the components through one reused array.
 */
package com.calvelix.chess.math;

import android.annotation.SuppressLint;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    /**
     * toArray returns this same instance each time, so a caller that keeps it sees later values.
     */
    private float[] buffer = new float[3];

    public Vector3() {
        set(0f, 0f, 0f);
    }

    public Vector3(float inX, float inY, float inZ) {
        set(inX, inY, inZ);
    }


    public Vector3(Vector3 vector3) {
        set(vector3.x, vector3.y, vector3.z);
    }


    public void set(float inX, float inY, float inZ) {
        x = inX;
        y = inY;
        z = inZ;
    }

    public void set(Vector3 vector3) {
        set(vector3.x, vector3.y, vector3.z);
    }

    public Vector3 normalize() {
        final float len = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-length vector is left as it is, which avoids dividing by zero, and a unit vector
        // is skipped because it is already normalised; (3, 0, 4) has length 5 and becomes (0.6, 0,
        // 0.8).
        if (len != 0.f && len != 1f) {
            float invLen = 1f / len;
            x *= invLen;
            y *= invLen;
            z *= invLen;
        }
        return this;
    }

    public Vector3 add(Vector3 vector3) {
        x += vector3.x;
        y += vector3.y;
        z += vector3.z;

        return this;
    }

    public Vector3 subtract(Vector3 vector3) {
        x -= vector3.x;
        y -= vector3.y;
        z -= vector3.z;

        return this;
    }

    public Vector3 scale(float scale) {
        x *= scale;
        y *= scale;
        z *= scale;
        return this;
    }


    public float length() {
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public Vector3 clone() {
        Vector3 vec = new Vector3(x, y, z);
        return vec;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%f,%f,%f", x, y, z);
    }

    public static Vector3 sum(Vector3 vector1, Vector3 vector2) {
        return new Vector3(vector1.x + vector2.x, vector1.y + vector2.y, vector1.z + vector2.z);
    }

    public static Vector3 difference(Vector3 vector1, Vector3 vector2) {
        return new Vector3(vector1.x - vector2.x, vector1.y - vector2.y, vector1.z - vector2.z);
    }

    /**
     * Each output component is computed from the inputs before it is written, so output may also
     * be vector1 or vector2.
     */
    public static void subtractInto(Vector3 output, Vector3 vector1, Vector3 vector2) {
        output.x = vector1.x - vector2.x;
        output.y = vector1.y - vector2.y;
        output.z = vector1.z - vector2.z;
    }

    public static Vector3 scaled(Vector3 vector, float scale) {
        return new Vector3(vector.x * scale, vector.y * scale, vector.z * scale);
    }

    /**
     * Sum of the component products; (1, 2, 3) with (4, 5, 6) gives 4 + 10 + 18 = 32.
     */
    public static float dot(Vector3 vector1, Vector3 vector2) {
        float retVal = vector1.x * vector2.x + vector1.y * vector2.y + vector1.z * vector2.z;
        return retVal;
    }

    public float[] toArray() {
        buffer[0] = x;
        buffer[1] = y;
        buffer[2] = z;
        return buffer;
    }
}
