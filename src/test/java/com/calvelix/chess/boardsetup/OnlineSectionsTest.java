/*
 * Runs the built-in server service against an in-process HTTP chess server and downloads items
 * from that server's catalogue. Before each test the HTTP server starts on a free port and its URL
 * is stored in preferences. An account with an auth token is added to the shadow AccountManager,
 * both server services are made reachable by bindService, and the built-in service connects,
 * registers and logs in. Three tests drive the library, engine and opening-book download
 * activities against entries added to the HTTP server, and a fourth checks that linking the
 * account for a trial is refused.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import chessserver.ChessHttpServer;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.EngineDownloadActivity;
import com.calvelix.chess.activities.GameLibraryDownloadActivity;
import com.calvelix.chess.activities.OpeningBookDownloadActivity;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.library.GameLibraries;
import com.calvelix.chess.library.GameLibraryDefinition;
import com.calvelix.chess.library.LibrarySource;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.paid.activities.PaidMainActivity;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The built-in server service, signed in with an account to the server stand-in, behind the sections. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSectionsTest {

    /**
     * One complete game; the downloaded library file, read back as UTF-8, must equal this text
     * exactly.
     */
    private static final String PGN = "[Event \"Casual\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0\n";

    private ChessHttpServer http;
    private BuiltInChessServer server;
    private Account account;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl then gives the address that is
        // stored in preferences for the app to use.
        http = new ChessHttpServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, R.string.pref_kchess_server_url, http.getBaseUrl());
        account = new Account("ann@example.org", "com.google");
        // The account and its token are put into Robolectric's shadow AccountManager before any
        // login uses the account.
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "ah", "token-ann");
        server = Robolectric.buildService(BuiltInChessServer.class).create().get();
        // Both services are registered for binding before any activity is built, so activities
        // that bind to them reach these same instances.
        provide(server);
        provide(Robolectric.buildService(FreeChessServer.class).create().get());
        server.connect();
        // Each setup step must return true, so a failed registration or login stops the test
        // before its body runs.
        assertTrue(server.register(null, account, "ann"));
        assertTrue(server.loginWithAccount(null, account, true));
    }

    /** Lets bindService reach the service, as Android would. */
    private static void provide(Service service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service.getClass());
        // Robolectric hands the binder from onBind to any bindService call whose intent equals
        // this one, which names only the service class.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service.getClass()), service.onBind(intent));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // The service is disconnected while its HTTP server is still running; the HTTP server
        // stops afterwards.
        server.disconnect();
        http.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs the main looper and sleeps 20 ms, up to 250 times, about five seconds. The
        // condition is checked once more at the end, so the test fails only if it still does not
        // hold then.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aLibraryDownloadedFromTheServerIsListedInLibraries() throws Exception {
        // Catalogue entry at version 2, which the listed library must report at the end of the
        // test.
        http.addLibrary("Classics", "A. Collector", "Short wins", "classics.pgn", 2, PGN.getBytes(StandardCharsets.UTF_8));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PaidMainActivity.class);
        PaidMainActivity main = Robolectric.buildActivity(PaidMainActivity.class, launch).setup().get();
        main.showSection(NavigationItem.LIBRARIES);
        idle();
        Fragment libraries = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Toolbar menu = libraries.getView().findViewById(R.id.secondary_menu);
        // The download item starts an activity for result, which Robolectric only records. The
        // test takes that intent from the shadow and uses it to build the download activity.
        menu.getMenu().performIdentifierAction(R.id.menu_game_library_download, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;

        GameLibraryDownloadActivity download = Robolectric.buildActivity(GameLibraryDownloadActivity.class, started).setup().get();
        ListView list = download.findViewById(R.id.game_library_download_list_view);
        // The list fills from the catalogue; with one library added, the count reaches 1 and item
        // 0 is that library.
        idleUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        idleUntil(download::isFinishing);
        Intent result = shadowOf(download).getResultIntent();
        String file = result.getStringExtra("com.calvelix.chess.activities.GameLibraryDownloadActivity.DOWNLOADED_FILE");
        assertEquals(PGN, new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));

        // The download's result code and intent are handed back to the main activity against the
        // same request intent, as they would be on return.
        shadowOf(main).receiveResult(started, shadowOf(download).getResultCode(), result);
        idle();
        GameLibraryDefinition listed = null;
        for (GameLibraryDefinition library : GameLibraries.getDefinitions(main)) {
            // Keeps the last definition named Classics; if none matches, listed stays null and the
            // next assertion throws a NullPointerException.
            listed = library.getName().equals("Classics") ? library : listed;
        }
        assertEquals(LibrarySource.SERVER, listed.getSource());
        assertEquals(2, listed.getVersion());
    }

    @Test
    public void anEngineDownloadedFromTheServerIsInstalled() throws Exception {
        // The catalogue is asked for the device's architecture: here an x86 one.
        String arch = System.getProperty("os.arch");
        // The old value is restored in finally, so later tests see the real architecture.
        System.setProperty("os.arch", "x86_64");
        try {
            http.addEngine("X86", "Fish", "F. Author", "fish.sh", 3, "#!/bin/sh\nexec /usr/games/stockfish\n".getBytes(StandardCharsets.UTF_8));
            EngineDownloadActivity download = Robolectric.buildActivity(EngineDownloadActivity.class).setup().get();
            ListView list = download.findViewById(R.id.engine_download_list_view);
            idleUntil(() -> list.getCount() == 1);
            list.performItemClick(null, 0, 0);
            // Waits until the installed definitions include fish.sh. The first definition with
            // that file name decides, and it must carry version 3 from the catalogue.
            idleUntil(() -> {
                for (EngineConfig engine : EngineManager.listDefinitions(download)) {
                    if (engine.getFileName().equals("fish.sh")) {
                        return engine.getVersion() == 3;
                    }
                }
                return false;
            });
        } finally {
            System.setProperty("os.arch", arch);
        }
    }

    @Test
    public void anOpeningBookDownloadedFromTheServerIsReturnedToItsSection() throws Exception {
        // Sixteen bytes that the downloaded file must match byte for byte.
        byte[] book = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        http.addBook("Main lines", "B. Author", "Sharp", "main.bin", 4, book);
        OpeningBookDownloadActivity download = Robolectric.buildActivity(OpeningBookDownloadActivity.class).setup().get();
        ListView list = download.findViewById(R.id.opening_book_download_list_view);
        idleUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        idleUntil(download::isFinishing);
        Intent result = shadowOf(download).getResultIntent();
        String extra = "com.calvelix.chess.activities.OpeningBookDownloadActivity.";
        // The result reports the book type as POLYGLOT and names the downloaded file under the
        // same extra prefix.
        assertEquals("POLYGLOT", result.getStringExtra(extra + "OPENING_BOOK_TYPE_PARAMETER"));
        assertTrue(Arrays.equals(book, Files.readAllBytes(new File(result.getStringExtra(extra + "DOWNLOADED_FILE")).toPath())));
    }

    @Test
    public void theTrialIsRefused() throws Exception {
        try {
            // linkAccount must throw; fail() runs only if it returns normally.
            server.linkAccount(account);
            fail();
        } catch (ServerException ex) {
            assertEquals(ErrorCode.TRIAL_ALREADY_CLAIMED, ex.getError());
        }
        // After the refusal, the account must not be reported as linked.
        assertFalse(server.isAccountLinked(account));
    }
}
