/*
 * Writes engine traffic to logcat and, while enabled, to one text file under external storage,
 * keeping all state in static fields. loadLogPath or setLogPath must set the path before
 * startLogging, which creates or truncates the file and opens a buffered writer. log then appends
 * timestamped lines until stopLogging flushes and closes the writer. Start and stop both ask the
 * media scanner to index the file. A failure in either is reported through AnalyticsTracker and
 * leaves the active flag unchanged.
 */
package com.calvelix.chess.engine;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.engine.config.EngineConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class EngineLogger {

    private static final String TAG = "ChessEngineLogger";

    /**
     * SimpleDateFormat is not thread-safe; log only uses it inside the writer lock.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static boolean active;
    private static String path;
    private static File file;
    private static Writer writer;

    public static void loadLogPath(Context context) {
        // The preference holds a path relative to the storage root, and the default is a file name
        // directly in the root.
        path = getStorageRoot() + PrefsHelper.getString2(
                context,
                R.string.pref_engine_logging_path,
                "hawk-chess-engines.log");
    }

    public static boolean startLogging(Context context) {

        if (!active && path != null) {

            try {
                file = new File(path);
                // Opening with append set to false truncates any earlier log at the same path.
                writer = new BufferedWriter(new FileWriter(file, false));

                notifyMediaScanner(context);

                active = true;
            }
            catch (Exception e) {
                AnalyticsTracker.logError(TAG, "Unable to start engine logging", e);
            }
        }

        // Also true when logging was already active; false when the path is unset or opening
        // failed.
        return active;
    }

    public static boolean stopLogging(Context context) {

        if (active && writer != null) {

            try {
                writer.flush();
                writer.close();

                notifyMediaScanner(context);

                active = false;
            }
            catch (Exception e) {
                AnalyticsTracker.logError(TAG, "Unable to stop engine logging", e);
            }
        }

        // True when logging is off afterwards, including when it was never started.
        return !active;
    }

    public static boolean isLogging() {
        return active;
    }

    public static boolean isDebugLoggable() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static boolean isLoggingOrDebug() {
        return EngineLogger.isLogging() || EngineLogger.isDebugLoggable();
    }

    public static String getLogPath() {
        return path;
    }

    public static void setLogPath(Context context, String path) {
        EngineLogger.path = path;
        // Only the part after the storage root is saved, so loadLogPath can prepend the root
        // again; with a root of "/sdcard/", the path "/sdcard/logs/e.log" is stored as
        // "logs/e.log".
        PrefsHelper.putString(
                context,
                R.string.pref_engine_logging_path,
                path.replace(getStorageRoot(), ""));
    }

    /**
     * Returns true only when the line reached the file; output to logcat alone returns false.
     */
    public static boolean log(EngineConfig options, String text) {

        if (isDebugLoggable())
            Log.i(TAG + "/" + options.getFileName(), text);

        if (active && writer != null) {

            synchronized (writer) {

                try {

                    writer.write(String.format("[%s] (%s) %s\n",
                            dateFormat.format(new Date()),
                            options.getFileName(),
                            text));

                    return true;
                }
                catch (Exception e) {
                    Log.e(TAG, "Unable to write to engine log", e);
                }
            }
        }

        return false;
    }

    /**
     * Notifies the media scanner of a new file.
     * @param context The application context.
     */
    private static void notifyMediaScanner(Context context) {

        // Reads the static file field, so it must run after startLogging has set it.
        MediaScannerConnection.scanFile(
                context,
                new String[]{ file.getPath() },
                null,
                null);

        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
    }

    /**
     * Gets the storage root path.
     * @return The App storage root.
     */
    private static String getStorageRoot() {

        String result = Environment.getExternalStorageDirectory().getAbsolutePath();

        // The trailing slash lets callers append a relative file name directly.
        if (!result.endsWith("/"))
            result += "/";

        return result;
    }
}
