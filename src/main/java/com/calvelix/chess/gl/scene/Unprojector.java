package com.calvelix.chess.gl.scene;

import android.opengl.Matrix;

import com.calvelix.chess.math.Vector3;

public abstract class Unprojector {
    /**
     * Layout: 0-15 inverse matrix, 16-31 combined matrix, 32-35 input point, 36-39 result. The
     * buffers are static and shared, so calls must not run at the same time.
     */
    private static final float[] workBuffer = new float[8 + 16 + 16];

    private static final float[] mvpTemp = new float[16];

    /**
     * Converts a screen position into world coordinates.
     * @param viewport 0 = X, 1 = Y, 2 = Width, 3 = Height
     * @return Non-zero if the screen coordinates can be mapped to a 3D position.
     */
    public static int unproject(float screenX, float screenY, float depth, float[] projection, float[] view, float[] model, int[] viewport, Vector3 output)
    {
        // Maps the screen position to -1..1: a point at the center of the viewport gives 0.
        workBuffer[32] = (screenX - viewport[0]) * 2.0f / viewport[2] - 1.0f;
        workBuffer[33] = (screenY - viewport[1]) * 2.0f / viewport[3] - 1.0f;
        // Depth 0..1 maps to -1..1, so 0 is the near plane and 1 is the far plane.
        workBuffer[34] = 2.0f * depth - 1.0f;
        workBuffer[35] = 1f;

        Matrix.multiplyMM(mvpTemp, 0, projection, 0, view, 0);
        Matrix.multiplyMM(workBuffer, 16, mvpTemp, 0, model, 0);
        Matrix.invertM(workBuffer, 0, workBuffer, 16);
        Matrix.multiplyMV(workBuffer, 36, workBuffer, 0, workBuffer, 32);

        // A zero w cannot be divided out, so no world position exists.
        if (workBuffer[3 + 36] == 0.0)
        {
            return 0;
        }

        output.x = workBuffer[36] / workBuffer[3 + 36];
        output.y = workBuffer[37] / workBuffer[3 + 36];
        output.z = workBuffer[38] / workBuffer[3 + 36];

        return 1;
    }
}
