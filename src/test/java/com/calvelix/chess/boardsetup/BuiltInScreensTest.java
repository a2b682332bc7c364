/*
 * Drives the paid main activity end to end against a local ChessHttpServer, started fresh for each
 * test, whose base URL is written into the server URL preference before the activity is built, so
 * the BuiltInChessServer talks to it. Each test registers the app user through the server section,
 * then creates a second ChessServerClient that registers as bobby and opens a push channel, so the
 * two sides can exchange challenges, moves and results. Server replies arrive asynchronously, so
 * helpers wait with await, which sleeps and drains the main looper through Sections.idle between
 * checks. The order in start matters: the preference, the account and the section providers are in
 * place before the activity is set up and idled.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import chessserver.ChessHttpServer;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.json2.ChannelObserver;
import com.calvelix.chess.json2.ChessServerClient;
import com.calvelix.chess.model.ChessServer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The server screens against the built-in server's stand-in, reached through the server URL setting. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInScreensTest {

    /**
     * Started on port 0 so the operating system picks a free port; stopped in stop so no server
     * outlives its test.
     */
    private ChessHttpServer http;
    private PaidMainActivity activity;
    /**
     * The activity's own BuiltInChessServer instance, taken from its server manager; registration
     * state and user name are read from it directly.
     */
    private ChessServer server;

    @Before
    public void start() throws Exception {
        http = new ChessHttpServer().start(0);
        // Sets the server's poll period to 200 ms, short next to the roughly 10 second budget of
        // await.
        http.setPollMillis(200);
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_kchess_server_url, http.getBaseUrl());
        // Added before the activity is built, so the account and its token exist from the first
        // screen on.
        account("ann@example.org");
        // The FreeChessServer section is provided as well, though these tests do not use it.
        Sections.provide(FreeChessServer.class);
        Sections.provide(BuiltInChessServer.class);
        activity = Robolectric.buildActivity(PaidMainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), PaidMainActivity.class)).setup().get();
        // Drains the work queued during setup before the server manager is queried.
        Sections.idle();
        server = activity.getChessController().getServerManager().getServerByClass(BuiltInChessServer.class);
    }

    @After
    public void stop() {
        http.stop();
    }

    private static Account account(String name) {
        Account a = new Account(name, "com.google");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(a);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(a, "ah", "token-" + name);
        return a;
    }

    /**
     * Checks up to 200 times, sleeping 50 ms and running pending main-looper work before each
     * retry, about 10 seconds in all; the final assertTrue evaluates once more, so a condition met
     * on the last pass still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            Sections.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Bob on his own client, registered; the messages pushed to him are kept. */
    private final List<String> bobSeen = new CopyOnWriteArrayList<>();

    /**
     * Builds a client whose callbacks post to the main looper, authorizes it with its own account,
     * registers the name bobby and opens a channel that stores every pushed message in bobSeen;
     * each test calls it after register.
     */
    private ChessServerClient bob() {
        ChessServerClient bob = new ChessServerClient(new Handler(Looper.getMainLooper()), http.getBaseUrl());
        bob.authorize(RuntimeEnvironment.getApplication(), account("bob@example.org"), null);
        bob.register("bobby");
        bob.openChannel(RuntimeEnvironment.getApplication(), new ChannelObserver() {
            public void onOpen() { }
            public void onMessage(String message) { bobSeen.add(message); }
            public void onError(String code, String description) { }
            public void onClose() { }
        }, true);
        return bob;
    }

    /**
     * Waits for any pushed message containing the JSON fragment "messageType":"TYPE" and returns
     * the first one, so GAME_RESULT matches a message with "messageType":"GAME_RESULT".
     */
    private String bobGets(String type) throws InterruptedException {
        String tag = "\"messageType\":\"" + type + "\"";
        await(() -> bobSeen.stream().anyMatch(m -> m.contains(tag)));
        return bobSeen.stream().filter(m -> m.contains(tag)).findFirst().get();
    }

    /** Registers "annie" from the server section with the device's account; she is then logged in. */
    private void register() throws InterruptedException {
        // The cast holds because this navigation item shows a ServerFragment.
        ServerFragment section = (ServerFragment) Sections.show(activity, NavigationItem.HAWK_CHESS_SERVER);
        Sections.menu(section, R.id.menu_server_register);
        // The register menu action opens a dialog, taken here as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.server_register_dialog_user_name)).setText("annie");
        dialog.findViewById(R.id.server_register_dialog_register_button).performClick();
        // Registration finishes asynchronously; isChallengeAllowed turning true is the sign that
        // the user is logged in.
        await(() -> server.isChallengeAllowed());
        assertEquals("annie", server.getUserName());
    }

    /** Bob's challenge in the Challenges list, selected. */
    private Fragment challengeListed(ChessServerClient bob) throws InterruptedException {
        // The list is shown before the challenge is sent, so the view exists to be polled when the
        // challenge arrives.
        Fragment challenges = Sections.show(activity, NavigationItem.CHALLENGES);
        // Sent from bobby to annie with bobby on White, which challengeAccepted later checks on
        // the board.
        bob.sendChallenge("bobby", "annie", Side.WHITE, true, false, false, 5, 0);
        ListView list = challenges.getView().findViewById(R.id.challenge_list_view);
        // The challenge from this test is the only one, so exactly one row is expected.
        await(() -> list.getCount() == 1);
        // Selecting row 0 is what the accept and decline menu actions then act on.
        list.performItemClick(null, 0, 0);
        return challenges;
    }

    /** Bob's challenge accepted from the list: the board, once it shows his game. */
    private AbstractChessGame challengeAccepted(ChessServerClient bob) throws InterruptedException {
        Sections.menu(challengeListed(bob), R.id.menu_challenge_accept);
        // The active game can be null or an earlier game for a while; requiring bobby as White
        // ties it to this challenge.
        await(() -> activity.getChessController().getActiveGame() != null
                && "bobby".equals(activity.getChessController().getActiveGame().getWhitePlayerName()));
        return activity.getChessController().getActiveGame();
    }

    /** Bob's move, once the app's last move has reached the server. */
    private static void bobMoves(ChessServerClient bob, long id, String move) throws InterruptedException {
        // The loop has no bound of its own; it ends on a successful move or on the rethrow below.
        for (int i = 0; ; i++) {
            try {
                // Throws ServerException while the server still refuses the move, for example
                // before the app's reply is recorded; each failure sleeps 50 ms and drains the
                // looper.
                bob.applyMove("bobby", id, move, 0);
                return;
            } catch (ServerException e) {
                // After 102 failed tries, about five seconds of sleeping, the last error is
                // rethrown and fails the test.
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(50);
                Sections.idle();
            }
        }
    }

    /**
     * Taps the origin square and then the target square, as a user would, for example e7 then e5;
     * idling afterwards lets the move go out.
     */
    private static void play(AbstractChessGame board, String from, String to) {
        board.onCellClicked(MoveNotation.squareIndex(from));
        board.onCellClicked(MoveNotation.squareIndex(to));
        Sections.idle();
    }

    @Test
    public void registersAndPlaysAnAcceptedChallengeToResignation() throws Exception {
        register();
        ChessServerClient bob = bob();
        AbstractChessGame board = challengeAccepted(bob);
        // The second user's only active game is this one, so index 0 gives its id.
        long id = bob.getGamesForPlayer(true).get(0).getId();

        // As White the second user moves first; " b " appearing in the board's FEN means Black is
        // to move, so the move arrived.
        bobMoves(bob, id, "e2e4");
        await(() -> board.getFen().contains(" b "));
        play(board, "e7", "e5");
        bobMoves(bob, id, "g1f3");
        // A full FEN prefix is checked here: after 1.e4 e5 2.Nf3 with Black to move, which
        // confirms both the app's e5 and the reply Nf3.
        await(() -> board.getFen().startsWith("rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b"));
        play(board, "b8", "c6");
        bobMoves(bob, id, "f1c4");
        await(() -> board.getFen().contains(" b "));

        // The resign action lives on the board's secondary toolbar in the content fragment now
        // shown.
        Toolbar toolbar = Sections.content(activity).getView().findViewById(R.id.board_secondary_menu);
        toolbar.getMenu().performIdentifierAction(R.id.menu_board_resign_game, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result is read from the second user's push channel and must name annie as the player
        // with result type RESIGN.
        String result = bobGets("GAME_RESULT");
        assertTrue(result, result.contains("\"resultPlayerName\":\"annie\"") && result.contains("\"resultType\":\"RESIGN\""));
        await(board::isComplete);
        // Once the result is recorded the second user has no active game left.
        assertTrue(bob.getGamesForPlayer(true).isEmpty());
    }

    @Test
    public void opponentsResignationScoredForTheUser() throws Exception {
        register();
        ChessServerClient bob = bob();
        AbstractChessGame board = challengeAccepted(bob);
        // The resignation comes from the second user's side; the app must then complete its board
        // and show a toast.
        bob.resign(bob.getGamesForPlayer(true).get(0).getId());
        await(board::isComplete);
        // bobby plays White, so his resignation is scored 0-1.
        assertEquals("bobby resigned (0-1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteAddedAndRemovedFromThePlayersSection() throws Exception {
        register();
        bob();
        // Tab index 2 of the Players section is expected to list one player, bobby, the only other
        // registered user.
        Fragment offline = Sections.show(activity, NavigationItem.PLAYERS, 2);
        ListView list = offline.getView().findViewById(R.id.player_list_view);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Sections.menu(offline, R.id.menu_player_add_favourite);
        // Tab index 3 holds the favourites.
        Fragment favourites = Sections.show(activity, NavigationItem.PLAYERS, 3);
        ListView listed = favourites.getView().findViewById(R.id.player_list_view);
        // The refresh is repeated on every poll, so each check sees the server's latest list of
        // favourites.
        await(() -> {
            Sections.menu(favourites, R.id.menu_player_refresh);
            return listed.getCount() == 1 && ((PlayerProfile) listed.getItemAtPosition(0)).getName().equals("bobby");
        });
        listed.performItemClick(null, 0, 0);
        // Row 0, bobby, is selected before removing, as the remove action acts on the selected
        // row.
        Sections.menu(favourites, R.id.menu_player_remove_favourite);
        await(() -> {
            Sections.menu(favourites, R.id.menu_player_refresh);
            return listed.getCount() == 0;
        });
    }

    @Test
    public void challengeDeclinedFromTheList() throws Exception {
        register();
        ChessServerClient bob = bob();
        // Declining from the list must push CHALLENGE_DECLINED to the second user and leave him no
        // pending challenge.
        Sections.menu(challengeListed(bob), R.id.menu_challenge_decline);
        bobGets("CHALLENGE_DECLINED");
        assertTrue(bob.getChallenges().isEmpty());
    }
}
