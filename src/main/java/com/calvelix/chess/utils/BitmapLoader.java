package com.calvelix.chess.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes raw image resources into bitmaps of a given size.
 */
public class BitmapLoader {

    /**
     * Decodes the raw image resId and scales it to width x height.
     */
    public static Bitmap load(Resources resources, int resId, int width, int height) throws IOException {
        Bitmap decoded;
        InputStream in = resources.openRawResource(resId);
        try {
            decoded = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Unable to decode image resource " + resId);
        }
        if ((decoded.getWidth() == width) && (decoded.getHeight() == height)) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        decoded.recycle();
        return scaled;
    }
}
