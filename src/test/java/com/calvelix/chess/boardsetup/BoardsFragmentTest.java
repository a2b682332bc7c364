/*
 * Drives the boards section of the paid main activity through its secondary toolbar and checks the
 * effects on the game and the views. The tests start a local game against the engine and take
 * moves back, toggle layout checkboxes and watch the timer views and pager page count, and set a
 * 3D render quality in Settings that must reach the GL view's renderer once the activity restarts.
 * One test answers the promotion dialog. Submenu entries are reached by performing the parent item
 * and then the entry on its submenu, and Sections.idle drains pending work before assertions.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.SettingsActivity;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.gl.RenderQuality;
import com.calvelix.chess.paid.activities.PaidMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BoardsFragmentTest {
    /**
     * Full initial-position FEN, including move counters, compared with getFen after both
     * takebacks.
     */
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /** Opens the new local game form from the board menu, with white as the human. */
    private static Dialog newLocalGameDialog(Menu menu) {
        menu.performIdentifierAction(R.id.menu_board_new_game, 0);
        menu.findItem(R.id.menu_board_new_game).getSubMenu().performIdentifierAction(R.id.submenu_board_new_local_game, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_new_local_game_random_color)).setChecked(false);
        return dialog;
    }

    @Test
    public void newGameAgainstTheEngineAndATakebackFromTheBoardMenu() throws Exception {
        BoardsFragment boards = (BoardsFragment) Sections.show(Sections.start(), NavigationItem.BOARDS);
        AbstractChessGame before = boards.gameController.getActiveGame();
        Toolbar toolbar = boards.getView().findViewById(R.id.board_secondary_menu);
        Menu menu = toolbar.getMenu();

        Dialog dialog = newLocalGameDialog(menu);
        ((EditText) dialog.findViewById(R.id.dialog_new_local_game_black_max_think_time)).setText("1");
        dialog.findViewById(R.id.dialog_new_local_game_submit_button).performClick();
        Sections.idle();

        AbstractChessGame game = boards.gameController.getActiveGame();
        // Submitting replaces the active game with a new object.
        assertNotSame(before, game);
        // A move takes two clicks: from-square, then to-square.
        game.onCellClicked(MoveNotation.squareIndex("e2"));
        game.onCellClicked(MoveNotation.squareIndex("e4"));
        // Two moves played means e2-e4 and the engine's reply.
        EnginesTest.await(() -> game.getPosition().getMovesPlayed() == 2);

        // While the engine thinks, only the human's move is taken back; otherwise the engine's too.
        game.onCellClicked(MoveNotation.squareIndex("d2"));
        game.onCellClicked(MoveNotation.squareIndex("d4"));
        // The takeback comes right after d2-d4, while the engine is thinking. The 1500 ms wait
        // gives any reply time to land before the count is checked.
        menu.performIdentifierAction(R.id.menu_board_takeback_move, 0);
        Thread.sleep(1500);
        Sections.idle();
        // Back to 2: only d4 was removed, and no reply was added after it.
        assertEquals(2, game.getPosition().getMovesPlayed());
        // With the engine idle, this takeback removes both e4 and the reply, which leaves the
        // initial FEN.
        menu.performIdentifierAction(R.id.menu_board_takeback_move, 0);
        Sections.idle();
        assertEquals(START, game.getFen());
    }

    @Test
    public void layoutDialogShowsAndHidesThePlayerTimesMaterialScoreAndSidePagesAtOnce() {
        BoardsFragment boards = (BoardsFragment) Sections.show(Sections.start(), NavigationItem.BOARDS);
        Menu menu = ((Toolbar) boards.getView().findViewById(R.id.board_secondary_menu)).getMenu();
        menu.performIdentifierAction(R.id.menu_board_configure, 0);
        menu.findItem(R.id.menu_board_configure).getSubMenu().performIdentifierAction(R.id.submenu_board_configure_layout, 0);
        Dialog layout = ShadowDialog.getLatestDialog();
        ViewPager pager = boards.getView().findViewById(R.id.game_pager);
        // Page count with the default layout, the baseline for the checks that follow.
        int pages = pager.getAdapter().getCount();
        int[] boxes = {R.id.dialog_canvas_layout_show_player_times, R.id.dialog_canvas_layout_show_material_score,
                R.id.dialog_canvas_layout_show_engine_thinking, R.id.dialog_canvas_layout_show_move_list};

        for (int box : boxes) {
            ((CheckBox) layout.findViewById(box)).setChecked(false);
            // Each change is drained before the next box, so every toggle is applied separately.
            Sections.idle();
        }
        // The timer panel is a page, so it is looked up again after each change.
        assertEquals(View.GONE, boards.getView().findViewById(R.id.game_timer).getVisibility());
        assertEquals(View.GONE, boards.getView().findViewById(R.id.game_timer_material_score).getVisibility());
        // Unchecking all four boxes leaves two pages fewer than the baseline.
        assertEquals(pages - 2, pager.getAdapter().getCount());
        for (int box : boxes) {
            ((CheckBox) layout.findViewById(box)).setChecked(true);
            Sections.idle();
        }
        assertEquals(View.VISIBLE, boards.getView().findViewById(R.id.game_timer).getVisibility());
        assertEquals(View.VISIBLE, boards.getView().findViewById(R.id.game_timer_material_score).getVisibility());
        assertEquals(pages, pager.getAdapter().getCount());
        // Opening moves is outside the four boxes and adds one page above the baseline. Unchecking
        // it restores the count.
        CheckBox openingMoves = layout.findViewById(R.id.dialog_canvas_layout_show_opening_moves);
        openingMoves.setChecked(true);
        Sections.idle();
        assertEquals(pages + 1, pager.getAdapter().getCount());
        openingMoves.setChecked(false);
        Sections.idle();
        assertEquals(pages, pager.getAdapter().getCount());
    }

    /** Opens Settings from the main menu and returns the given list setting. */
    private static ListPreference setting(PaidMainActivity activity, int key) {
        // Clicking the menu item only records the start intent. The Settings activity is then
        // built from that intent, and the preference is found by its key string.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return (ListPreference) settings.findPreference(settings.getString(key));
    }

    @Test
    public void a3dQualityChosenInSettingsAppliesOnReturn() {
        // A controller is kept so the activity can be paused, stopped, restarted and resumed.
        ActivityController<PaidMainActivity> main = Sections.launch();
        BoardsFragment boards = (BoardsFragment) Sections.show(main.get(), NavigationItem.BOARDS);
        Menu menu = ((Toolbar) boards.getView().findViewById(R.id.board_secondary_menu)).getMenu();
        menu.performIdentifierAction(R.id.menu_board_configure, 0);
        // The board is switched to 3D view mode before the quality is changed.
        menu.findItem(R.id.menu_board_configure).getSubMenu().performIdentifierAction(R.id.submenu_board_configure_view_mode_3d, 0);
        Sections.idle();

        ListPreference quality = setting(main.get(), R.string.pref_board_3d_quality);
        main.pause().stop();
        // The value changes while the activity is stopped, so only the restart and resume can
        // carry it to the renderer.
        quality.setValue(RenderQuality.LOW.name());
        main.restart().resume();
        Sections.idle();
        // Reflection reads the GL view's renderer field and then that renderer's quality field.
        Object renderer = ReflectionHelpers.getField(main.get().findViewById(R.id.game_board_gl_view), "renderer");
        assertEquals(RenderQuality.LOW, ReflectionHelpers.getField(renderer, "quality"));
    }

    @Test
    public void askingForThePromotionPieceOpensTheDialog() {
        PaidMainActivity activity = Sections.start();
        // The fifth entry asks for the piece each time.
        setting(activity, R.string.pref_game_promote_action).setValueIndex(4);
        // A game between two humans is a licensed action: the test sets the controller's licence flag.
        activity.getChessController().setKeepScreenOn(true);
        BoardsFragment boards = (BoardsFragment) Sections.show(activity, NavigationItem.BOARDS);
        Dialog dialog = newLocalGameDialog(((Toolbar) boards.getView().findViewById(R.id.board_secondary_menu)).getMenu());
        ((Spinner) dialog.findViewById(R.id.dialog_new_local_game_black_player)).setSelection(0);
        Sections.idle();
        dialog.findViewById(R.id.dialog_new_local_game_submit_button).performClick();
        Sections.idle();
        AbstractChessGame game = boards.gameController.getActiveGame();
        // Nine moves as click pairs: h2-h4, g7-g5, h4xg5, h7-h6, g5xh6, f8-g7, h6xg7, g8-f6, then
        // g7-g8. The f6 knight move empties g8, so the last pawn move promotes there.
        for (String square : "h2 h4 g7 g5 h4 g5 h7 h6 g5 h6 f8 g7 h6 g7 g8 f6 g7 g8".split(" ")) {
            game.onCellClicked(MoveNotation.squareIndex(square));
        }
        Sections.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals("g8=N", game.getPosition().getLastMove().getSan());
    }
}
