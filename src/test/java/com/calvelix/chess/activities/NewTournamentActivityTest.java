/*
 * Drives the new-tournament screen under Robolectric through its secondary toolbar menu and
 * inspects what it leaves behind. Engines are started before the activity is built and shut down
 * after each test. Tests edit the engine list with the remove and add items and the add-engine
 * dialog, then choose create and read the result code, the returned bundle or the latest alert
 * dialog.
 */
package com.calvelix.chess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.tournament.EngineEntry;
import com.calvelix.chess.tournament.TournamentConfig;
import com.calvelix.chess.tournament.TournamentConfigImpl;
import com.calvelix.chess.tournament.TournamentLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewTournamentActivityTest {
    private Context context;
    private NewTournamentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The returned context is kept so the result bundle can later be read back into a
        // tournament config.
        context = EnginesTest.startEngines();
        activity = Robolectric.buildActivity(NewTournamentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Undoes the startEngines call made in setUp, after every test.
        EngineManager.shutdown();
    }

    /**
     * Calls the activity's options handler directly with the toolbar's item, then drains the main
     * looper so anything the item posted has run before the caller asserts.
     */
    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.secondary_menu);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the first default engine and adds the second installed engine under the given name. */
    private ListView replaceSecondEngine(String name) {
        ListView engines = activity.findViewById(R.id.fragment_new_tournament_engines);
        // Selecting row 1 and removing it repeats until only row 0 is left, so exactly one engine
        // remains whatever the form listed by default.
        while (engines.getCount() > 1) {
            engines.performItemClick(null, 1, 1);
            menu(R.id.menu_new_tournament_remove_engine);
        }
        menu(R.id.menu_new_tournament_add_engine);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_new_tournament_engine)).setSelection(1);
        // Draining the looper after the selection lets its listener run before the name is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.dialog_new_tournament_engine_name)).setText(name);
        dialog.findViewById(R.id.dialog_new_tournament_engine_submit_button).performClick();
        // One kept engine plus the one just submitted.
        assertEquals(2, engines.getCount());
        return engines;
    }

    @Test
    public void createReturnsTheFormAsATournamentDefinition() {
        replaceSecondEngine("Challenger");
        menu(R.id.menu_new_tournament_create);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected BLITZ level and 10 rounds are values the test never touched, so they come
        // from the form as it opened.
        TournamentConfig config = new TournamentConfigImpl(context, shadowOf(activity).getResultIntent()
                .getBundleExtra("com.calvelix.chess.activities.NewTournamentActivity.RETURN_TOURNAMENT_DEFINITION"));
        assertEquals(2, config.getEngines().size());
        assertEquals(TournamentLevel.BLITZ, config.getLevel());
        assertEquals(10, config.getRounds());
    }

    @Test
    public void anotherEngineUnderATakenNameIsRefused() {
        ListView engines = activity.findViewById(R.id.fragment_new_tournament_engines);
        // Row 0's name is reused. The helper still sees two rows, so the refusal shows only at
        // create time, where no result intent is set.
        replaceSecondEngine(((EngineEntry) engines.getItemAtPosition(0)).getName());
        menu(R.id.menu_new_tournament_create);
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void emptyRoundsShowsTheInvalidParametersMessage() {
        ((EditText) activity.findViewById(R.id.fragment_new_tournament_rounds)).setText("");
        // With the rounds field empty, create shows the error string in an alert and the activity
        // is not finishing.
        menu(R.id.menu_new_tournament_create);
        assertEquals(activity.getString(R.string.error_invalid_tournament_parameters),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }
}
