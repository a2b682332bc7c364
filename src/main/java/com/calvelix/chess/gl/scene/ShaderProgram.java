/*
 * Builds a GL program from a vertex and a fragment shader stored as raw resources. Both sources
 * are read to text, compiled, attached and linked during construction, so a GL context must be
 * current on the calling thread. Subclasses look up uniforms and attributes on the resulting
 * program id.
 */
package com.calvelix.chess.gl.scene;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    protected int programId;
    protected int vertexShader;
    protected int fragmentShader;
    protected String name;

    public ShaderProgram(Context context, String name, int resourceIdVS, int resourceIdFS) throws IOException
    {
        loadAndLink(context, name, resourceIdVS, resourceIdFS);
    }

    private void loadAndLink(Context context, String name, int resourceIdVS, int resourceIdFS) throws IOException
    {
        this.name = name;

        String vertexShaderStr = readStream(context.getResources().openRawResource(resourceIdVS));
        String fragmentShaderStr = readStream(context.getResources().openRawResource(resourceIdFS));

        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderStr);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderStr);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
    }

    private String readStream(InputStream is) throws IOException
    {
        if (is == null)
        {
            // A null stream is treated as empty source instead of throwing.
            return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;

        while ((line = reader.readLine()) != null)
        {
            // readLine strips line endings, so one newline is added back per line; without it a //
            // comment in GLSL would swallow every line after it.
            sb.append(line + "\n");
        }

        is.close();

        return sb.toString();
    }

    private int compileShader(int type, String code)
    {
        int handle = GLES20.glCreateShader(type);

        // Zero is GL's invalid shader name; it is logged and returned as it is.
        if (handle == 0)
        {
            Log.e(TAG, "Unable to create shader. Type = " + type);
        }
        else
        {
            int[] compileStatus = new int[1];

            GLES20.glShaderSource(handle, code);
            GLES20.glCompileShader(handle);
            GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // On a failed compile the log is read before the shader is deleted, and 0 is returned,
            // so callers see the same value as for a creation failure.
            if (compileStatus[0] == 0)
            {
                Log.e(TAG, "Unable to compile shader: " + GLES20.glGetShaderInfoLog(handle));
                GLES20.glDeleteShader(handle);
                handle = 0;
            }
        }

        return handle;
    }

    protected int getUniformLocation(String name)
    {
        // GL returns -1 for a name that is not an active uniform, including one the compiler
        // optimized out.
        return GLES20.glGetUniformLocation(programId, name);
    }

    protected int getAttribLocation(String name)
    {
        return GLES20.glGetAttribLocation(programId, name);
    }
}
