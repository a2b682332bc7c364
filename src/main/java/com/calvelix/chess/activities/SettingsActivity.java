/*
 * Shows the app's preference screen and fills its list choices at runtime: engines, opening books,
 * endgame table types and game-library sort fields, each with display labels and stored values.
 * The numeric text preferences share a validator that accepts only digits. The class extends
 * PreferenceActivity rather than ChessBaseActivity, so it applies the theme and the full-screen
 * preference itself. The setup methods assume the preferences XML defines each key they look up,
 * with the expected type; only the sort list tolerates a missing entry.
 */
package com.calvelix.chess.activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.openingbook.EndgameTableType;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;
import com.calvelix.chess.pgn.PgnGame;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    private Preference.OnPreferenceChangeListener numberValidator = (preference, newValue) -> {

        // Accepts a value only when it is non-empty and all digits. 15 passes, while -3, 1.5 and
        // an empty field are rejected with a toast. Returning false keeps the previously stored
        // value.
        if (!newValue.toString().equals("") && newValue.toString().matches("\\d*")) {
            return true;

        } else {
            Toast.makeText(this,
                    String.format(getString(R.string.message_settings_invalid_number), newValue),
                    Toast.LENGTH_SHORT).show();

            return false;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so the views created there use it. Below
        // Lollipop it is not set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);

        // Only ever sets the flag. When the preference is off, the window keeps whatever flags the
        // theme gives it.
        if (PrefsHelper.getBoolean2(this, R.string.pref_game_full_screen_mode, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        PreferenceScreen screen = getPreferenceScreen();

        setupEngineList(screen);
        setupOpeningBookList(screen);
        setupEndgameTableList(screen);
        setupNumericPreferences(screen);
        setupSortList(screen);

    }

    /**
     * Set up the engine info
     */
    @SuppressWarnings("deprecation")
    private void setupEngineList(PreferenceScreen screen) {
        List<EngineConfig> engines = EngineManager.listDefinitions(this);

        // Names and paths are parallel arrays, so engine i is shown by its friendly name and
        // stored as its path.
        String[] engineNames = new String[engines.size()];
        String[] enginePaths = new String[engines.size()];

        for (int i = 0; i < engines.size(); i++) {
            engineNames[i] = engines.get(i).getFriendlyName();
            enginePaths[i] = engines.get(i).getPath();
        }

        // The preference must exist and be a ListPreference, because the result is cast and used
        // without a check.
        ListPreference engineList = (ListPreference) screen.findPreference(getString(R.string.pref_engine_preferred));
        engineList.setEntries(engineNames);
        engineList.setEntryValues(enginePaths);
    }

    /**
     * Set up the opening books
     */
    @SuppressWarnings("deprecation")
    private void setupOpeningBookList(PreferenceScreen screen) {
        List<OpeningBook> books = OpeningBooks.getBooks(this);

        String[] bookNames = new String[books.size()];
        String[] bookFiles = new String[books.size()];

        for (int i = 0; i < books.size(); i++) {
            bookNames[i] = books.get(i).getName();
            // The stored preference value is the book's file name, not its display name.
            bookFiles[i] = books.get(i).getFileName();
        }

        ListPreference openingBookList = (ListPreference) screen.findPreference(getString(R.string.pref_opening_book_preferred));
        openingBookList.setEntries(bookNames);
        openingBookList.setEntryValues(bookFiles);
    }

    /**
     * Set up the endgame table types
     */
    @SuppressWarnings("deprecation")
    private void setupEndgameTableList(PreferenceScreen screen) {
        String[] labels = new String[EndgameTableType.values().length];
        String[] values = new String[EndgameTableType.values().length];

        // values() returns the constants in declaration order, so labels[i] and values[i] always
        // describe the same type.
        int i = 0;
        for (EndgameTableType type : EndgameTableType.values()) {
            labels[i] = type.getLabel();
            values[i] = type.name();
            i++;
        }

        ListPreference endgameTableList = (ListPreference)
                screen.findPreference(getString(R.string.pref_endgame_tables_preferred));

        endgameTableList.setEntries(labels);
        endgameTableList.setEntryValues(values);
        // The default is the SYZYGY constant's name, in the same form as the stored values.
        endgameTableList.setDefaultValue(EndgameTableType.SYZYGY.name());
    }

    /**
     * Add validators to various numeric controls
     */
    @SuppressWarnings("deprecation")
    private void setupNumericPreferences(PreferenceScreen screen) {
        // Each key must name an EditTextPreference in the XML, because bindNumberValidator casts
        // and uses it without a check.
        bindNumberValidator(screen, R.string.pref_game_initial_min);
        bindNumberValidator(screen, R.string.pref_game_increment_sec);
        bindNumberValidator(screen, R.string.pref_engine_untimed_think_time);
        bindNumberValidator(screen, R.string.pref_engine_hint_think_time);
        bindNumberValidator(screen, R.string.pref_freechess_server_initial_min);
        bindNumberValidator(screen, R.string.pref_freechess_server_increment_sec);
        bindNumberValidator(screen, R.string.pref_game_playback_speed);
        bindNumberValidator(screen, R.string.pref_freechess_server_port);
    }

    @SuppressWarnings("deprecation")
    private void bindNumberValidator(PreferenceScreen screen, int prefName) {
        EditTextPreference pref = (EditTextPreference) screen.findPreference(getString(prefName));
        pref.setOnPreferenceChangeListener(numberValidator);
    }

    /**
     * Sets up the game sort list.
     */
    @SuppressWarnings("deprecation")
    private void setupSortList(PreferenceScreen screen) {
        PgnGame.SortField[] fields = PgnGame.SortField.values();
        String[] sortNames = new String[fields.length];
        String[] sortValues = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Stored as the enum constant's name, so renaming a SortField constant stops an
            // already saved choice from matching any entry.
            sortValues[i] = fields[i].name();
            sortNames[i] = fields[i].getLabel(this);
        }

        ListPreference sortPref = (ListPreference) screen.findPreference(getString(R.string.pref_screens_gamelibrary_sort));
        // Unlike the other lists, a missing sort preference is skipped rather than used.
        if (sortPref != null) {
            sortPref.setEntries(sortNames);
            sortPref.setEntryValues(sortValues);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
