/*
 * Mutable RGBA colour held as four public floats, with setters, a text form and an array view that
 * gives the components in red, green, blue, alpha order.
 */
package com.calvelix.chess.math;

import android.annotation.SuppressLint;

public class Color2 {

    public float red;
    public float green;
    public float blue;
    public float alpha;

    /**
     * The same array is reused by every toArray call, so an array returned earlier changes when
     * toArray runs again.
     */
    private float[] buffer = new float[4];

    public Color2(float inRed, float inGreen, float inBlue, float inAlpha) {
        set(inRed, inGreen, inBlue, inAlpha);
    }

    public void set(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public void set(Color2 color) {
        set(color.red, color.green, color.blue, color.alpha);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("r:%f g:%f b:%f a:%f", red, green, blue, alpha);
    }

    public float[] toArray() {
        buffer[0] = red;
        buffer[1] = green;
        buffer[2] = blue;
        buffer[3] = alpha;
        return buffer;
    }
}
