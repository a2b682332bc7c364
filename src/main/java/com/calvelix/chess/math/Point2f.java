/*
 * Mutable pair of float coordinates that starts at (0, 0) by default; clone returns a separate
 * object with the same values.
 */
package com.calvelix.chess.math;

public class Point2f {
    public float x;
    public float y;

    public Point2f() {
        this(0f, 0f);
    }

    public Point2f(float inX, float inY) {
        x = inX;
        y = inY;
    }

    @Override
    public Point2f clone() {
        Point2f point = new Point2f(x, y);
        return point;
    }
}
