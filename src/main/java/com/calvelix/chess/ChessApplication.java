/*
 * Application subclass that, on creation, opts out of analytics tracking, installs itself as the
 * default uncaught-exception handler and applies the language chosen in preferences. A custom
 * locale is kept in a field and reapplied on every configuration change, so a system change does
 * not revert the user's language. Uncaught exceptions are logged and engines are shut down before
 * the exception is passed on to the handler that was installed before this one.
 */
package com.calvelix.chess;

import android.content.res.Configuration;
import android.util.Log;

import app.base.BaseApplication;

import com.calvelix.chess.engine.EngineManager;
import com.google.android.gms.analytics.ExceptionReporter;

import java.util.Locale;

public class ChessApplication
        extends BaseApplication implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "ChessApplication";
    /**
     * Handler found at startup; uncaughtException forwards to it after cleanup.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Stays null unless onCreate applied a custom language that differed from the current one.
     */
    private Locale locale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the new configuration with the stored locale and pushes it into the resources
        // and the JVM default.
        if (locale != null) {
            Configuration config = new Configuration(newConfig);
            config.locale = this.locale;
            Locale.setDefault(this.locale);
            this.getBaseContext().getResources().updateConfiguration(config,
                    this.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsTracker.getInstance(this).optOut();

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Only an ExceptionReporter gets the stack-trace parser; any other prior handler is
        // chained unchanged.
        if (defaultHandler instanceof ExceptionReporter) {
            ExceptionReporter handler = (ExceptionReporter) defaultHandler;
            handler.setExceptionParser(new StackTraceExceptionParser());
        }

        Thread.setDefaultUncaughtExceptionHandler(this);

        // Preload the AsyncTask class.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        Configuration config = this.getBaseContext().getResources().getConfiguration();
        String customLanguage = PrefsHelper.getString2(this,
                R.string.pref_game_language, null);

        Locale locale = null;

        // Parsing examples: "en_US" gives Locale("en", "US"), "de" gives Locale("de"), and "a_b_c"
        // splits into three parts, leaves the locale null and changes nothing.
        if ((customLanguage != null) && (!customLanguage.equals(""))) {
            if (customLanguage.contains("_")) {
                String localeParts[] = customLanguage.split("_");

                if (localeParts.length == 2) {
                    locale = new Locale(localeParts[0], localeParts[1]);
                }
            } else {
                locale = new Locale(customLanguage);
            }

            // Skipping an equal locale avoids a needless resources update and leaves the field
            // null, so onConfigurationChanged does not override later system changes.
            if (locale != null && !config.locale.equals(locale)) {
                this.locale = locale;
                Locale.setDefault(locale);
                config.locale = locale;
                this.getBaseContext().getResources().updateConfiguration(config,
                        this.getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }

    @Override
    public void uncaughtException(Thread p1, Throwable thr) {
        Log.e(LOG_TAG, "Uncaught exception", thr);
        Log.i(LOG_TAG, "Uncaught exception...destroying engines...");

        // Shutdown failures are logged and swallowed so the exception still reaches the previous
        // handler.
        try {
            EngineManager.shutdown();
            Log.i(LOG_TAG, "Uncaught exception...engines destroyed.");
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception destroying engines.", ex);
        }

        defaultHandler.uncaughtException(p1, thr);
    }
}
