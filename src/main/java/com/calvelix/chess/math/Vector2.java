/*
 * Mutable two-component float vector with in-place setters, a length, a copy and a static
 * difference that allocates a new result.
 */
package com.calvelix.chess.math;

import android.annotation.SuppressLint;

public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
        set(0f, 0f);
    }

    public Vector2(float inX, float inY) {
        set(inX, inY);
    }

    public void set(float inX, float inY) {
        x = inX;
        y = inY;
    }

    public void set(Vector2 vector) {
        set(vector.x, vector.y);
    }


    /**
     * Euclidean length, computed in double and narrowed to float; (3, 4) gives 5.
     */
    public float length() {
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    public Vector2 clone() {
        Vector2 vec = new Vector2(x, y);
        return vec;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%f,%f", x, y);
    }

    /**
     * Allocates vector1 minus vector2 and leaves both inputs unchanged; (3, 4) minus (1, 1) gives
     * (2, 3).
     */
    public static Vector2 subtract(Vector2 vector1, Vector2 vector2) {
        return new Vector2(vector1.x - vector2.x, vector1.y - vector2.y);
    }
}
