/*
 * Stores three int arguments as shorts; the cast keeps only the low 16 bits, so 32768 is stored as
 * -32768.
 */
package com.calvelix.chess.math;

public class TriangleIndices {
    public short first;
    public short second;
    public short third;

    public TriangleIndices(int inFirst, int inSecond, int inThird) {
        first = (short)inFirst;
        second = (short)inSecond;
        third = (short)inThird;
    }
}
