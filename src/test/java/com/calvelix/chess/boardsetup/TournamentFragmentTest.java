/*
 * Creates a tournament through the new-tournament form and starts it from the tournaments section.
 * The section's new item starts the form for result, and the test builds the form from that
 * intent, fills it and relays its create result to the main activity. The current tournament must
 * then be READY with the play item visible. Tapping play must switch the tournament to PLAYING and
 * make a tournament game active that plays at least two moves.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.NewTournamentActivity;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.TournamentChessGame;
import com.calvelix.chess.paid.activities.PaidMainActivity;
import com.calvelix.chess.tournament.Tournament;
import com.calvelix.chess.tournament.TournamentLevel;
import com.calvelix.chess.tournament.TournamentManager;
import com.calvelix.chess.tournament.TournamentStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TournamentFragmentTest {

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so that engine use does not carry over into other
        // tests.
        EngineManager.shutdown();
    }

    @Test
    public void aTournamentCreatedInTheFormIsStartedFromTheMenu() throws Exception {
        PaidMainActivity activity = Sections.start();
        TournamentFragment section = (TournamentFragment) Sections.show(activity, NavigationItem.TOURNAMENTS);
        Sections.menu(section, R.id.menu_tournament_new);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The form is filled with one round, the time-per-move level (its value is used as the
        // spinner position) and a maximum of one second.
        NewTournamentActivity form = Robolectric.buildActivity(NewTournamentActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.fragment_new_tournament_rounds)).setText("1");
        ((Spinner) form.findViewById(R.id.fragment_new_tournament_level)).setSelection(TournamentLevel.TIME_PER_MOVE.getValue());
        ((EditText) form.findViewById(R.id.fragment_new_tournament_max_time_sec)).setText("1");
        Toolbar toolbar = form.findViewById(R.id.secondary_menu);
        toolbar.getMenu().performIdentifierAction(R.id.menu_new_tournament_create, 0);
        // Create must have set RESULT_OK; the form's own result intent is then relayed unchanged
        // to the main activity.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Sections.idle();

        // The section is read from the content frame again after the result has been handled.
        section = (TournamentFragment) Sections.content(activity);
        Tournament tournament = TournamentManager.getCurrentTournament();
        assertEquals(TournamentStatus.READY, tournament.getState());
        Toolbar menu = section.getView().findViewById(R.id.secondary_menu);
        assertTrue(menu.getMenu().findItem(R.id.menu_tournament_play).isVisible());
        Sections.menu(section, R.id.menu_tournament_play);

        assertEquals(TournamentStatus.PLAYING, tournament.getState());
        AbstractChessGame game = activity.getChessController().getActiveGame();
        assertTrue(game instanceof TournamentChessGame);
        // Blocks until the position counts at least two moves played, before the game's tournament
        // is compared with the current one.
        EnginesTest.await(() -> game.getPosition().getMovesPlayed() >= 2);
        assertEquals(tournament, ((TournamentChessGame) game).getTournament());
    }
}
