/*
 * Static helpers over the app's default SharedPreferences, where each key is the string behind a
 * resource id, so callers pass R.string ids instead of raw keys. Readers fall back to the supplied
 * default on any exception, and writers commit each change on its own and only log exceptions, so
 * preference problems never reach the caller.
 */
package com.calvelix.chess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public abstract class PrefsHelper {
    private static final String TAG = "ChessPreferences";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setDefaults(Context context) {
        // With readAgain false the XML defaults are applied only if they have not been set before,
        // and never overwrite values already stored.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Pair with unregisterListener using the same listener object to stop the callbacks.
        getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static String getString2(Context context, int id, String def) {
        try {
            SharedPreferences prefs = getPrefs(context);
            // A key stored under another type makes the typed getter throw ClassCastException, and
            // an unknown resource id throws too; the catch below turns either into def.
            return prefs.getString(context.getString(id), def);
        } catch (Exception e) {
            // ignore preference errors
        }
        return def;
    }

    public static int getInt2(Context context, int id, int def) {
        try {
            SharedPreferences prefs = getPrefs(context);
            // Same fallback as getString2: a value saved as, say, a String under this key returns
            // def instead of failing.
            return prefs.getInt(context.getString(id), def);
        } catch (Exception e) {
            // ignore preference errors
        }

        return def;
    }

    public static float getFloat2(Context context, int id, float def) {
        try {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getFloat(context.getString(id), def);
        } catch (Exception e) {
            // ignore preference errors
        }
        return def;
    }

    public static boolean getBoolean2(Context context, int id, boolean def) {
        try {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getBoolean(context.getString(id), def);
        } catch (Exception e) {
            // ignore preference errors
        }
        return def;
    }

    public static void putString(Context context, int id, String value) {
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(context.getString(id), value);
            // commit writes on the calling thread before returning, one key per call.
            editor.commit();
        } catch (Exception e) {
            // Exceptions are only logged as warnings; the caller is not told the value was not
            // saved.
            Log.w(TAG, "Unable to save preference", e);
        }
    }

    public static void putInt(Context context, int id, int value) {
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(context.getString(id), value);
            editor.commit();
        } catch (Exception e) {
            Log.w(TAG, "Unable to save preference", e);
        }
    }

    public static void putFloat(Context context, int id, float value) {
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(context.getString(id), value);
            editor.commit();
        } catch (Exception e) {
            Log.w(TAG, "Unable to save preference", e);
        }
    }

    public static void putBoolean(Context context, int id, boolean value) {
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(context.getString(id), value);
            editor.commit();
        } catch (Exception e) {
            Log.w(TAG, "Unable to save preference", e);
        }
    }
}
