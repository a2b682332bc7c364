/*
 * Stores string preferences in one JSON object that is kept in an app-private file as a cipher
 * string. On first access the object is loaded into a static cache and reused for the rest of the
 * process. Each put changes the cache and rewrites the whole file. Load, save and lookup failures
 * are logged and swallowed: getters fall back to the default and a failed load starts from an
 * empty object.
 */
package com.calvelix.chess;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.json2.StringCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An obfuscated shared user preference storage layer. The object stored in the {@link #SECURE_PREFS} file contains 
 * shared preference elements, but this does not implement the whole SharedPreferences interface only the simplest parts 
 * getString(String name, String default) and putString(String name, String value).
 * The preferences are stored in an encrypted private internal file, which is only accessible from within this application.
 */
public class SecurePreferences
{
	private static final String TAG = "SecurePreferences";
	private static final String SECURE_PREFS = "prefs.dat";
	/**
	 * Null until the first getPrefs call; after that it is never reloaded, so later changes to the
	 * file on disk are not seen.
	 */
	private static JSONObject cachedPrefs;

	private static JSONObject loadPrefs(Context cx)
	{
		File f = cx.getFileStreamPath(SECURE_PREFS);
		if (!f.exists())
			return null;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(cx.openFileInput(SECURE_PREFS)));
			try {
				// The file holds one JSON-quoted string with no newline. Only the first line is
				// read, then unquoted, decrypted and parsed as an object.
				JSONTokener tok = new JSONTokener(reader.readLine());
				String cipherText = (String) tok.nextValue();
				cipherText = StringCipher.decrypt(cipherText);
				return new JSONObject(cipherText);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			AnalyticsTracker.logError(TAG, "Unable to load secure preferences", e);
		}

		return null;
	}

	private static void savePrefs(Context cx, JSONObject json)
	{
		try {
			// The JSON is encrypted and written as a quoted string literal, which is the exact
			// form loadPrefs parses with JSONTokener.
			String cipherText = json.toString(2);
			cipherText = StringCipher.encrypt(cipherText);
			// Mode 0 is MODE_PRIVATE, which replaces the existing file contents.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(cx.openFileOutput(SECURE_PREFS, 0)));
			try {
				writer.write(JSONObject.quote(cipherText));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			AnalyticsTracker.logError(TAG, "Unable to save secure preferences", e);
		}
	}

	private static synchronized JSONObject getPrefs(Context cx)
	{
		if (cachedPrefs != null)
			return cachedPrefs;
		
		cachedPrefs = loadPrefs(cx);
		// A missing or unreadable file yields an empty object, and the next put rewrites the file
		// from it.
		if (cachedPrefs == null) {
			Log.i(TAG, "Creating new secure preferences");
			cachedPrefs = new JSONObject();
		}

		return cachedPrefs;
	}

	public static synchronized String getString(Context cx, String name, String defaultValue)
	{
		try {
			JSONObject prefs = getPrefs(cx);
			// The has check returns the default for an absent name instead of raising
			// JSONException.
			if (prefs.has(name))
				return prefs.getString(name);
		} catch (Exception e) {
			AnalyticsTracker.logError(TAG, "Unable to get secure preference: " + (name == null ? "-" : name), e);
		}

		return defaultValue;
	}

	public static synchronized void putString(Context cx, String name, String value)
	{
		try {
			JSONObject prefs = getPrefs(cx);
			// With org.json, a null value removes the name, and a null name throws and is logged.
			prefs.put(name, value);
			savePrefs(cx, prefs);
		} catch (Exception e) {
			AnalyticsTracker.logError(TAG, "Unable to set secure preference: " + (name == null ? "-" : name), e);
		}
	}
	
	public static synchronized String getStringByResId(Context cx, int resNameId, String defaultValue)
	{
		// The key is the text of the resource string, not its id.
		return getString(cx, cx.getString(resNameId), defaultValue);
	}

	public static synchronized void putStringByResId(Context cx, int resNameId, String value)
	{
		putString(cx, cx.getString(resNameId), value);
	}
}
