package com.calvelix.chess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.calvelix.chess.ChessControllerImpl;
import com.calvelix.chess.MenuAction;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;
import com.calvelix.chess.boardsetup.BoardSetupFragment;
import com.calvelix.chess.boardsetup.BoardsFragment;
import com.calvelix.chess.boardsetup.EndgameTablesFragment;
import com.calvelix.chess.boardsetup.EnginesFragment;
import com.calvelix.chess.boardsetup.LibraryGamesFragment;
import com.calvelix.chess.boardsetup.OpeningBookFragment;
import com.calvelix.chess.boardsetup.ServerFragment;
import com.calvelix.chess.boardsetup.TournamentFragment;
import com.calvelix.chess.dialog.PurchaseDialog;
import com.calvelix.chess.dialog.ServerUnavailableDialog;
import com.calvelix.chess.dialog.welcome.FeaturesWelcomeDialog;
import com.calvelix.chess.paid.activities.PaidMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Lets bindService reach the manifest's server service, as Android would create it. */
    static <T extends Service> void provide(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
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
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_kchess_server_url, "http://127.0.0.1:9/");
        provide(FreeChessServer.class);
        provide(BuiltInChessServer.class);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PaidMainActivity.class);
        ActivityController<PaidMainActivity> activity = Robolectric.buildActivity(PaidMainActivity.class, launch).setup();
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
        assertTrue(activity.gameController.isInitialized());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof FeaturesWelcomeDialog && welcome.isShowing());
        String picture = System.getProperty("startScreen");
        if (picture != null) {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(picture))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void drawerOpensEachSection() {
        PaidMainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.main_menu);
        Object[] shown = {ServerFragment.class, BoardsFragment.class, ServerUnavailableDialog.class,
                ServerUnavailableDialog.class, ServerUnavailableDialog.class, LibraryGamesFragment.class,
                OpeningBookFragment.class, EndgameTablesFragment.class, BoardSetupFragment.class,
                TournamentFragment.class, EnginesFragment.class};
        assertEquals(shown.length, drawer.getCount());
        for (int i = 0; i < shown.length; i++) {
            drawer.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            Object now = shown[i] == ServerUnavailableDialog.class ? ShadowDialog.getLatestDialog() : content(activity);
            assertEquals("position " + i, shown[i], now.getClass());
        }
    }

    @Test
    public void gatedActionShowsThePurchaseDialogAfterTheLicenceRefusal() {
        PaidMainActivity activity = start();
        assertFalse(activity.gameController.handleCommand(activity, MenuAction.START_SELF_PLAY_GAME, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        assertTrue(activity.gameController.handleCommand(activity, MenuAction.REQUEST_HINT, true));
    }

    @Test
    public void settingsAreApplied() {
        PaidMainActivity activity = start();
        PrefsHelper.putBoolean(activity, R.string.pref_game_full_screen_mode, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListPreference engines = (ListPreference) settings.findPreference(settings.getString(R.string.pref_engine_preferred));
        assertTrue(engines.getEntries().length > 0);
    }

    @Test
    public void openGamesAreKeptAcrossARestart() {
        ActivityController<PaidMainActivity> first = launch();
        PaidMainActivity activity = first.get();
        int games = count(activity.gameController.getMoves());
        ((ChessControllerImpl) activity.gameController).startNewGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(games + 1, count(activity.gameController.getMoves()));
        first.pause().stop().destroy();
        assertEquals(games + 1, count(start().gameController.getMoves()));
    }

    private static int count(Iterable<?> items) {
        int n = 0;
        for (Object item : items) {
            n++;
        }
        return n;
    }
}
