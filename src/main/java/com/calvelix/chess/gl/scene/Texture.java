/*
 * Wraps one GL texture name and uploads image data into it, either from an Android bitmap or from
 * an ETC1 stream, leaving the texture bound with linear filtering and repeating wrap.
 */
package com.calvelix.chess.gl.scene;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
    private String name;

    private int textureId;

    public Texture(String name, int textureId) {
        this.name = name;
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void uploadBitmap(Bitmap bitmap, boolean useMipmaps)
    {
        // Only ARGB_8888 keeps alpha; any other config, such as RGB_565, is uploaded as GL_RGB.
        int format = (bitmap.getConfig() == Bitmap.Config.ARGB_8888) ? GLES20.GL_RGBA : GLES20.GL_RGB;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, format, bitmap, 0);

        // Magnification and minification filters.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // With mipmaps the minifying filter samples the nearest level, and the levels are
        // generated from level 0 after the upload.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, useMipmaps ? GLES20.GL_LINEAR_MIPMAP_NEAREST : GLES20.GL_LINEAR);

        // Wrap parameters.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        if (useMipmaps)
        {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
    }

    /**
     * The stream is not closed here; the caller owns it.
     */
    public void uploadEtc1(InputStream data) throws IOException {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());

        // If the device lacks ETC1, ETC1Util decodes the data and uploads it as RGB 5-6-5 instead;
        // no mipmaps are made on this path.
        ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, data);

        // Magnification and minification filters.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // Wrap parameters.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    }
}
