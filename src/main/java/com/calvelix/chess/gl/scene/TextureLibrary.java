/*
 * Caches GL textures by name and loads them from raw resources. An ETC1-compressed resource is
 * used when the requested name asks for one and the device supports it; otherwise, or if that load
 * fails, a bitmap resource is used. A name is reserved in the cache as soon as its GL texture is
 * generated, so repeated requests share one GL texture and a failed ETC1 upload leaves a texture
 * that the bitmap fallback then reuses.
 */
package com.calvelix.chess.gl.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TextureLibrary {
    private static final String TAG = "TextureLibrary";

    private Map<String, Texture> textures = new HashMap<String, Texture>();

    protected int getResourceId(Context context, String name)
    {
        // Android returns 0 when no raw resource has this name.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public Texture getOrCreateTexture(String name) {
        if (textures.containsKey(name)) {
            return textures.get(name);
        } else {
            int[] textureHandles = new int[1];
            GLES20.glGenTextures(1, textureHandles, 0);

            Texture texture = new Texture(name, textureHandles[0]);

            textures.put(name, texture);
            return texture;
        }
    }

    public Texture loadTexture(Context context, String name)
    {
        // Null or empty names return null without touching GL.
        if (name == null || name.equals(""))
        {
            return null;
        }

        // "board_etc1.pkm" becomes resource "board_etc1" and cache name "board"; every "_etc1" in
        // the name is removed, not only the suffix.
        int dotIndex = name.lastIndexOf(".");
        String resourceName = dotIndex != -1 ? name.substring(0, dotIndex) : name;

        boolean useEtc1 = resourceName.endsWith("_etc1");
        String textureName = useEtc1 ? resourceName.replace("_etc1", "") : resourceName;

        Texture retVal;

        // The cache is checked by the stripped name, so a bitmap request and an ETC1 request for
        // the same image return the same texture.
        if (textures.containsKey(textureName))
        {
            retVal = textures.get(textureName);

            Log.i(TAG, String.format("Retrieved texture '%s' from cache. Name: %s", name, textureName));
        }
        else if (useEtc1 && ETC1Util.isETC1Supported())
        {
            Log.i(TAG, String.format("Loading ETC1 texture '%s'. Resource: %s Name: %s", name, resourceName, textureName));
            int resourceHandle = getResourceId(context, resourceName);

            // A missing ETC1 resource or a failed upload falls through to the bitmap resource
            // named without the suffix.
            retVal = ((resourceHandle != 0) ? loadEtc1Texture(context, textureName, resourceHandle) : null);

            if (retVal == null)
            {
                Log.i(TAG, String.format("Loading regular texture '%s'. Resource: %s Name: %s", name, textureName, textureName));
                int bitmapHandle = getResourceId(context, textureName);
                retVal = loadBitmapTexture(context, textureName, bitmapHandle);
            }
        }
        else
        {
            Log.i(TAG, String.format("Loading regular texture '%s'. Resource: %s Name: %s", name, textureName, textureName));
            int handle = getResourceId(context, textureName);
            retVal = loadBitmapTexture(context, textureName, handle);
        }

        return retVal;
    }

    public Texture loadEtc1Texture(Context context, String name, int resourceId)
    {
        Texture retVal = null;

        if (ETC1Util.isETC1Supported())
        {
            // Reserved before the upload; on failure the entry stays cached while null is
            // returned.
            retVal = getOrCreateTexture(name);

            InputStream stream = null;
            try
            {
                stream = context.getResources().openRawResource(resourceId);
                retVal.uploadEtc1(stream);
            }
            catch (Exception e)
            {
                AnalyticsTracker.logError(TAG, "Unable to load ETC1 stream into texture", e);
                retVal = null;
            }
            finally
            {
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
        }

        return retVal;
    }

    public Texture loadBitmapTexture(Context context, String name, int resourceId)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Texture texture = getOrCreateTexture(name);

        // Mipmaps default to on when the preference is unset.
        boolean useMipmaps = PrefsHelper.getBoolean2(context, R.string.pref_board_3d_use_mipmaps, true);

        texture.uploadBitmap(bitmap, useMipmaps);
        // The pixels are in GL after the upload, so the bitmap's memory is released at once.
        bitmap.recycle();

        return texture;
    }
}
