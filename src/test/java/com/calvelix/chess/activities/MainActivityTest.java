/*
 * Robolectric tests of the paid main activity. launch points the server URL at a loopback address,
 * registers both server services so binding finds them, starts the activity with the given intent
 * and idles the main looper. The tests then check the shown section fragment or the latest dialog,
 * menu and back navigation, gated actions, game persistence and switching, and the board's pixels.
 * picture draws the window and then the board's SurfaceView frame through reflection. emptySquare
 * reads one square's colour from that picture, so a theme change shows up as a changed pixel.
 */
package com.calvelix.chess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvelix.chess.ChessControllerImpl;
import com.calvelix.chess.MenuAction;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.library.GameLibraries;
import com.calvelix.chess.servers.freechess.FreeChessServer;
import com.calvelix.chess.boardsetup.BoardSetupFragment;
import com.calvelix.chess.boardsetup.BoardsFragment;
import com.calvelix.chess.boardsetup.EndgameTablesFragment;
import com.calvelix.chess.boardsetup.EnginesFragment;
import com.calvelix.chess.boardsetup.LibraryGamesFragment;
import com.calvelix.chess.boardsetup.OpeningBookFragment;
import com.calvelix.chess.boardsetup.ServerFragment;
import com.calvelix.chess.boardsetup.TournamentFragment;
import com.calvelix.chess.canvas.CanvasChessBoardRenderer;
import com.calvelix.chess.canvas.CanvasChessBoardView;
import com.calvelix.chess.dialog.HelpDialog;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.dialog.PurchaseDialog;
import com.calvelix.chess.dialog.ServerUnavailableDialog;
import com.calvelix.chess.dialog.welcome.FeaturesWelcomeDialog;
import com.calvelix.chess.paid.activities.PaidMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics make drawing produce real pixels, which the colour comparisons rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Lets bindService reach the manifest's server service, as Android would create it. */
    static <T extends Service> void provide(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and its binder is registered for this intent, so the activity's
        // bindService is answered with it.
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /** Starts the launcher activity with the intent the home screen sends. */
    static PaidMainActivity start() {
        return launch().get();
    }

    static ActivityController<PaidMainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PaidMainActivity.class));
    }

    static ActivityController<PaidMainActivity> launch(Intent intent) {
        // A loopback address on port 9, so the app's server requests stay on this machine.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_kchess_server_url, "http://127.0.0.1:9/");
        // Both services are provided before setup, because the activity binds them while it
        // starts.
        provide(FreeChessServer.class);
        provide(BuiltInChessServer.class);
        ActivityController<PaidMainActivity> activity = Robolectric.buildActivity(PaidMainActivity.class, intent).setup();
        // Idling runs the work posted during startup before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startShowsBoardsWithAGameAndTheWelcome() throws Exception {
        PaidMainActivity activity = start();
        assertTrue(content(activity) instanceof BoardsFragment);
        assertTrue(activity.gameController.hasActiveGame());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof FeaturesWelcomeDialog && welcome.isShowing());
        // When the startScreen system property is set, this first screen is also saved as a PNG at
        // that path.
        String picture = System.getProperty("startScreen");
        if (picture != null) {
            savePicture(activity, picture);
        }
    }

    /**
     * Draws the window, then the board, whose SurfaceView content Android composes over the
     * window from its own surface: the surface gets its size and the renderer draws one frame.
     */
    static void savePicture(MainActivity activity, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            picture(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Bitmap picture(MainActivity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window and the board are drawn in window
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        CanvasChessBoardView board = decor.findViewById(R.id.game_board_canvas_view);
        // Skipped when the layout has no board or the board has no width yet.
        if (board != null && board.getWidth() > 0) {
            // The fake surface is given the board's size first; then the private controller's
            // drawFrame is called through reflection.
            shadowOf(board).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, board.getWidth(), board.getHeight());
            Field renderer = CanvasChessBoardView.class.getDeclaredField("controller");
            renderer.setAccessible(true);
            Method frame = CanvasChessBoardRenderer.class.getDeclaredMethod("drawFrame", Canvas.class);
            frame.setAccessible(true);
            int[] at = new int[2];
            board.getLocationInWindow(at);
            // The canvas is moved to the board's place in the window so the frame lands on top of
            // it.
            canvas.translate(at[0], at[1]);
            frame.invoke(renderer.get(board), canvas);
        }
        return bitmap;
    }

    /** The colour of an empty square in the middle of the board (b5). */
    static int emptySquare(MainActivity activity) throws Exception {
        View board = activity.findViewById(R.id.game_board_canvas_view);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        // The square side is the shorter board side divided by 8, and the pixel taken is the
        // centre of the second column and fourth row from the top: a side of 100 gives (150, 350)
        // from the board's corner.
        int square = Math.min(board.getWidth(), board.getHeight()) / 8;
        return picture(activity).getPixel(at[0] + square * 3 / 2, at[1] + square * 7 / 2);
    }

    @Test
    public void drawerOpensEachSection() {
        PaidMainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.main_menu);
        // Expected class for each drawer position, in order; three positions show a
        // ServerUnavailableDialog instead of a fragment.
        Object[] shown = {ServerFragment.class, BoardsFragment.class, ServerUnavailableDialog.class,
                ServerUnavailableDialog.class, ServerUnavailableDialog.class, LibraryGamesFragment.class,
                OpeningBookFragment.class, EndgameTablesFragment.class, BoardSetupFragment.class,
                TournamentFragment.class, EnginesFragment.class};
        assertEquals(shown.length, drawer.getCount());
        for (int i = 0; i < shown.length; i++) {
            drawer.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // Dialog positions are checked against the latest dialog, and the others against the
            // content frame.
            Object now = shown[i] == ServerUnavailableDialog.class ? ShadowDialog.getLatestDialog() : content(activity);
            assertEquals("position " + i, shown[i], now.getClass());
        }
        // showSection with HAWK_CHESS_SERVER opens a ServerFragment whose serverName argument
        // names BuiltInChessServer.
        activity.showSection(NavigationItem.HAWK_CHESS_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof ServerFragment);
        assertEquals(BuiltInChessServer.class.getName(), content(activity).getArguments().getString("serverName"));
    }

    @Test
    public void viewedPgnFileOpensInLibrariesOnce() throws Exception {
        File pgn = new File(RuntimeEnvironment.getApplication().getFilesDir(), "viewed.pgn");
        // A one-game PGN file in the app's files folder.
        Files.write(pgn.toPath(), "[Event \"x\"]\n\n1. e4 e5 *\n".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pgn));
        // Launched with a view intent for the file, as another app would send it.
        ActivityController<PaidMainActivity> controller = launch(view);
        PaidMainActivity activity = controller.get();
        assertTrue(content(activity) instanceof LibraryGamesFragment);
        assertEquals(pgn.getPath(), GameLibraries.getCurrentLibrary().getFileName());
        // The first library shows its spinner at once.
        View spinner = activity.findViewById(R.id.action_bar_navigation_list);
        assertTrue(spinner != null && spinner.isShown());
        activity.showSection(NavigationItem.BOARDS);
        // After moving to Boards, a pause and resume must not reopen the viewed file.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof BoardsFragment);
        // An intent without an action, as another app may send, leaves the section as it is.
        controller.pause().newIntent(new Intent()).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof BoardsFragment);
    }

    @Test
    public void menuAndBackLeadToHelpSettingsBoardsAndExit() {
        PaidMainActivity activity = start();
        // clickMenuItem returns whether the activity handled the item; Settings starts
        // SettingsActivity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        activity.showSection(NavigationItem.LIBRARIES);
        // Back from Libraries returns to Boards; back from Boards asks to exit, and confirming
        // finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof BoardsFragment);
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gatedActionShowsThePurchaseDialogAfterTheLicenceRefusal() {
        PaidMainActivity activity = start();
        // The self-play command is refused and a PurchaseDialog shows after idling, while a hint
        // request is handled.
        assertFalse(activity.gameController.handleCommand(activity, MenuAction.START_SELF_PLAY_GAME, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        assertTrue(activity.gameController.handleCommand(activity, MenuAction.REQUEST_HINT, true));
    }

    @Test
    public void settingsAreApplied() throws Exception {
        PaidMainActivity activity = start();
        // The pixel before the change; once the board theme switches to MARBLE_01 and the looper
        // idles, it must differ.
        int square = emptySquare(activity);
        PrefsHelper.putString(activity, R.string.pref_board_theme, "MARBLE_01");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(square, emptySquare(activity));
        PrefsHelper.putBoolean(activity, R.string.pref_game_full_screen_mode, true);
        // Full screen is checked without idling, so the flag must be applied as soon as the
        // preference is written.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The preferred-engine preference must offer at least one engine.
        ListPreference engines = (ListPreference) settings.findPreference(settings.getString(R.string.pref_engine_preferred));
        assertTrue(engines.getEntries().length > 0);
    }

    @Test
    public void themeChosenInSettingsShowsBackOnTheBoard() throws Exception {
        ActivityController<PaidMainActivity> controller = launch();
        int square = emptySquare(controller.get());
        // The theme is changed while the activity is paused; after resume the board must show it.
        controller.pause();
        PrefsHelper.putString(controller.get(), R.string.pref_board_theme, "MARBLE_01");
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(square, emptySquare(controller.get()));
    }

    @Test
    public void anUnrelatedDisplayChangeKeepsTheDefaultTheme() throws Exception {
        PaidMainActivity activity = start();
        int square = emptySquare(activity);
        // Turning off the material score is a display change unrelated to the theme, so the square
        // keeps its colour.
        PrefsHelper.putBoolean(activity, R.string.pref_board_show_material_score, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(square, emptySquare(activity));
    }

    @Test
    public void openGamesAreKeptAcrossARestart() {
        ActivityController<PaidMainActivity> first = launch();
        PaidMainActivity activity = first.get();
        // Counts the games before the new one; after the first activity is destroyed, a newly
        // started one must still list one more game.
        int games = count(activity.gameController.getGames());
        ((ChessControllerImpl) activity.gameController).startNewGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(games + 1, count(activity.gameController.getGames()));
        first.pause().stop().destroy();
        assertEquals(games + 1, count(start().gameController.getGames()));
    }

    @Test
    public void gameSpinnerSwitchesTheActiveGame() {
        PaidMainActivity activity = start();
        AbstractChessGame first = activity.gameController.getActiveGame();
        ((ChessControllerImpl) activity.gameController).startNewGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, activity.gameController.getActiveGame());
        Spinner games = activity.findViewById(R.id.action_bar_navigation_list);
        // The spinner's listener is called directly with the first game's position, as a user
        // selection would call it.
        int position = ((MainActivity) activity).sectionAdapter.getPosition(first);
        games.getOnItemSelectedListener().onItemSelected(games, null, position, position);
        assertSame(first, activity.gameController.getActiveGame());
    }

    /**
     * Counts an Iterable's items by walking it.
     */
    private static int count(Iterable<?> items) {
        int n = 0;
        for (Object item : items) {
            n++;
        }
        return n;
    }
}
