package com.calvelix.chess.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import chessserver.ChessHttpServer;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.GameLibraryDownloadActivity;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The built-in server service signed in to the server stand-in: the library download screen and the trial. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDownloadTest {

    private static final String PGN = "[Event \"Casual\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0\n";

    private ChessHttpServer http;
    private BuiltInChessServer server;
    private Account account;

    @Before
    public void signIn() throws Exception {
        http = new ChessHttpServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_kchess_server_url), http.getBaseUrl()).commit();
        account = new Account("ann@example.org", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "ah", "token-ann");
        server = Robolectric.setupService(BuiltInChessServer.class);
        server.isObserving();
        server.authorize(null, account, "ann");
        assertTrue(server.authorizeAccount(null, account, true));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BuiltInChessServer.class),
                new ComponentName(app, BuiltInChessServer.class), server.onBind(null));
        FreeChessServer fics = Robolectric.setupService(FreeChessServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FreeChessServer.class),
                new ComponentName(app, FreeChessServer.class), fics.onBind(null));
    }

    @After
    public void stop() {
        server.connect();
        http.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsAndDownloadsALibrary() throws Exception {
        http.addLibrary("Classics", "A. Collector", "Short wins", "classics.pgn", 2, PGN.getBytes(StandardCharsets.UTF_8));
        ActivityController<GameLibraryDownloadActivity> controller = Robolectric.buildActivity(GameLibraryDownloadActivity.class).setup();
        GameLibraryDownloadActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.game_library_download_list_view);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String file = result.getStringExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.DOWNLOADED_FILE");
        assertEquals(PGN, new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        assertEquals(2, result.getIntExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.GAME_LIBRARY_VERSION_PARAMETER", 0));
    }

    @Test
    public void refusesTheTrial() throws Exception {
        try {
            server.linkAccount(account);
            fail();
        } catch (ServerException ex) {
            assertEquals(ErrorCode.TRIAL_ALREADY_CLAIMED, ex.getError());
        }
        assertTrue(!server.isAccountLinked(account));
    }
}
