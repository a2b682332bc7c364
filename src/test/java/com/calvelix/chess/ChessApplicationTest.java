/*
 * Checks under Robolectric that the application applies the stored language preference to its
 * resources and to the default locale. It also checks that the application's uncaught-exception
 * handler passes failures on to the handler installed before it.
 */
package com.calvelix.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChessApplicationTest {
    /**
     * Both values are global and are changed by the application, so they are captured here and put
     * back after each test.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private final Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Locale.setDefault(defaultLocale);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Starts the manifest's application again with the given language preference. */
    private static ChessApplication startWithLanguage(String language) {
        ChessApplication app = (ChessApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_game_language", language).commit();
        // onCreate is called again so the application reads the preference just written.
        app.onCreate();
        return app;
    }

    @Test
    public void languagePreferenceSetsTheLocale() {
        ChessApplication app = startWithLanguage("pt_BR");
        assertEquals(new Locale("pt", "BR"), app.getResources().getConfiguration().locale);
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        startWithLanguage("de");
        assertEquals(new Locale("de"), app.getResources().getConfiguration().locale);
    }

    @Test
    public void uncaughtExceptionIsHandedOnAfterTheEngines() {
        Throwable[] handedOn = new Throwable[1];
        // Installed before onCreate, so the application's handler finds it as the previous one;
        // the array lets the lambda record what it receives.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        startWithLanguage("");
        RuntimeException failure = new RuntimeException("failure");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), failure);
        assertSame(failure, handedOn[0]);
    }
}
