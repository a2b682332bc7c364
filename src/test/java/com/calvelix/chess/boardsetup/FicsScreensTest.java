/*
 * Drives the main activity against a local FicsServer seeded with two accounts, whose host and
 * port are written into preferences before the activity is built. The app user logs in through the
 * server section, mostly as guest, while other users run their own FreeChessServer services
 * created by Robolectric, each feeding its status events into a queue. Tests wait either on screen
 * state through await, which polls and drains the main looper, or on the second user's queue
 * through bobGets, which blocks for each event in turn. The activity controller is kept so tests
 * can pause and resume the activity and deliver intents, exercising notifications and catching up
 * after the app was away.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.KeyValuePair;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Observation;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.model.ServerMessageType;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.paid.activities.PaidMainActivity;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fics.FicsServer;

/** The server screens against the FICS stand-in, reached through the host and port settings. */
@RunWith(RobolectricTestRunner.class)
public class FicsScreensTest {

    private FicsServer fics;
    /**
     * Kept beside activity so tests can pause, resume and deliver new intents.
     */
    private ActivityController<PaidMainActivity> app;
    private PaidMainActivity activity;
    private ChessServer server;

    @Before
    public void start() throws Exception {
        fics = new FicsServer();
        // Seeds the two accounts that users log in with.
        fics.addUser("bob", "hidden", 1600);
        fics.addUser("alice", "secret", 1500);
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_freechess_server_host, fics.getHost());
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_freechess_server_port, String.valueOf(fics.getPort()));
        // The built-in server's URL is set too, as its section is provided alongside this one.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_kchess_server_url, "http://127.0.0.1:9/");
        Sections.provide(FreeChessServer.class);
        Sections.provide(BuiltInChessServer.class);
        app = Robolectric.buildActivity(PaidMainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), PaidMainActivity.class)).setup();
        activity = app.get();
        Sections.idle();
        // The activity's own FreeChessServer instance; its login state and guest name drive the
        // waits.
        server = activity.getChessController().getServerManager().getServerByClass(FreeChessServer.class);
    }

    @After
    public void stop() throws Exception {
        fics.close();
    }

    /**
     * Checks up to 200 times, sleeping 50 ms and draining the main looper before each retry, about
     * 10 seconds, then asserts once more.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            Sections.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Bob, logged in on his own client; the data of each event he gets is queued by type. */
    private final LinkedBlockingQueue<Object[]> bobEvents = new LinkedBlockingQueue<>();

    private FreeChessServer bob() {
        return user("bob", "hidden", bobEvents);
    }

    /**
     * Each call starts a separate FreeChessServer service with its own connection and logs it in,
     * asserting both steps; every status event is queued as a pair of its type and first argument.
     */
    private static FreeChessServer user(String name, String password, LinkedBlockingQueue<Object[]> events) {
        FreeChessServer user = Robolectric.setupService(FreeChessServer.class);
        user.addStatusListener((s, type, arg1, arg2) -> events.add(new Object[] {type, arg1}));
        assertTrue(user.connect());
        assertTrue(user.login(name, password));
        return user;
    }

    /**
     * Takes events in arrival order, waiting up to 10 seconds for each, and drops those of other
     * types until one matches; a dropped event is gone for later calls, so calls must follow the
     * order events arrive. The unchecked cast hands back the first argument as whatever type the
     * caller names.
     */
    private <T> T bobGets(ServerMessageType type) throws InterruptedException {
        Object[] e;
        while ((e = bobEvents.poll(10, TimeUnit.SECONDS)) != null) {
            if (e[0] == type) {
                return (T) e[1];
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * A plain move between two squares, with no pieces named and type NORMAL.
     */
    private static Move move(String from, String to) {
        return new Move(MoveNotation.squareIndex(from), MoveNotation.squareIndex(to), Piece.NONE, Piece.NONE, MoveType.NORMAL);
    }

    /** Waits until the board shows a game with this player as White. */
    private void awaitBoardWithWhite(String white) throws InterruptedException {
        await(() -> activity.getChessController().getActiveGame() != null
                && white.equals(activity.getChessController().getActiveGame().getWhitePlayerName()));
    }

    /** The position after this many half-moves, as Bob's client reported it. */
    private GameSummary bobSees(int plies) throws InterruptedException {
        // Skips position events until one whose FEN has the given ply count, for example 2 after
        // 1.e4 e5, or 0 once both are taken back.
        GameSummary seen;
        do {
            seen = bobGets(ServerMessageType.POSITION_RECEIVED);
        } while (new Board(seen.getGameDetails().getFen(), null, null).getPlyCount() != plies);
        return seen;
    }

    /** Logs in as guest from the Server section; the section stays shown. */
    private ServerFragment guestLogin() throws InterruptedException {
        ServerFragment section = (ServerFragment) Sections.show(activity, NavigationItem.FREE_CHESS_SERVER);
        ((CheckBox) section.getView().findViewById(R.id.server_guest_login)).setChecked(true);
        Sections.menu(section, R.id.menu_server_login);
        // A true isChallengeAllowed is taken as the login being complete.
        await(() -> server.isChallengeAllowed());
        return section;
    }

    @Test
    public void logsInAsGuestAndAsUserAndOut() throws Exception {
        ServerFragment section = guestLogin();
        // The status line changes only once the connection is up, so it is waited for.
        await(() -> activity.getString(R.string.dialog_server_connected)
                .equals(((TextView) section.getView().findViewById(R.id.server_status)).getText().toString()));
        assertEquals(activity.getString(R.string.dialog_server_logged_in_as_guest),
                ((CheckBox) section.getView().findViewById(R.id.server_guest_login)).getText().toString());
        // The server gives guest users names that start with Guest.
        assertTrue(server.getUserName().startsWith("Guest"));

        Sections.menu(section, R.id.menu_server_logout);
        // Logging out ends the connection, which must be down before logging in again.
        await(() -> !server.isConnected());

        CheckBox guest = section.getView().findViewById(R.id.server_guest_login);
        guest.setChecked(false);
        ((TextView) section.getView().findViewById(R.id.server_username)).setText("alice");
        ((TextView) section.getView().findViewById(R.id.server_password)).setText("secret");
        Sections.menu(section, R.id.menu_server_login);
        // The guest checkbox label becomes the logged-in-as-user text formatted with alice's name.
        await(() -> String.format(activity.getString(R.string.dialog_server_logged_in_as_user), "alice").equals(guest.getText().toString()));
    }

    @Test
    public void listsPlayersAndChallengesOne() throws Exception {
        bob();
        guestLogin();
        Fragment players = Sections.show(activity, NavigationItem.PLAYERS);
        ListView list = players.getView().findViewById(R.id.player_list_view);
        // A one-element array lets the lambda record the row; the order of the list is not fixed.
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((PlayerProfile) list.getItemAtPosition(i)).getName().equals("bob")) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // Selects bob's row, which the challenge action then acts on.
        list.performItemClick(null, row[0], row[0]);
        Sections.menu(players, R.id.menu_player_challenge);
        // Submits the challenge dialog with the settings it opened with.
        ShadowDialog.getLatestDialog().findViewById(R.id.challenge_submit_button).performClick();
        // The second user must receive a challenge whose source is the app's guest name.
        assertEquals(server.getUserName(), this.<Challenge>bobGets(ServerMessageType.CHALLENGE_RECEIVED).getSourcePlayer());
    }

    @Test
    public void seekListedAndAcceptedFromTheSeeksSection() throws Exception {
        FreeChessServer bob = bob();
        guestLogin();
        Fragment seeks = Sections.show(activity, NavigationItem.SEEKS);
        // The seek names White for the second user, so the accepted game shows him as White.
        bob.createSeek(Side.WHITE, true, false, false, 3, 0, 0, 9999);
        ListView list = seeks.getView().findViewById(R.id.seeker_list_view);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Sections.menu(seeks, R.id.menu_seek_accept);
        // GAME_RECEIVED on the second user's side shows the acceptance reached the server.
        bobGets(ServerMessageType.GAME_RECEIVED);
        awaitBoardWithWhite("bob");
    }

    @Test
    public void busyPlayerObservedFromThePlayersSection() throws Exception {
        FreeChessServer bob = bob();
        // A third user challenges bob with herself as White and bob accepts, so both are in a game
        // when the app logs in.
        user("alice", "secret", new LinkedBlockingQueue<>()).createChallenge("bob", true, false, false, 5, 12, Side.WHITE);
        bob.acceptChallenge(this.<Challenge>bobGets(ServerMessageType.CHALLENGE_RECEIVED));
        guestLogin();
        Fragment players = Sections.show(activity, NavigationItem.PLAYERS);
        Spinner categories = activity.findViewById(R.id.action_bar_navigation_list);
        // Selects the second category by calling the spinner's listener directly; this swaps the
        // content fragment, so it is looked up again.
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1);
        Sections.idle();
        players = Sections.content(activity);
        ListView list = players.getView().findViewById(R.id.player_list_view);
        // Both players of the running game are listed under that category.
        await(() -> list.getCount() == 2);
        // The order of the two rows is not fixed, so bob's row is found by name.
        int bobRow = ((PlayerProfile) list.getItemAtPosition(0)).getName().equals("bob") ? 0 : 1;
        list.performItemClick(null, bobRow, bobRow);
        Sections.menu(players, R.id.menu_player_observe);
        // Observing opens the running game, in which alice plays White.
        awaitBoardWithWhite("alice");
    }

    /** The new remote game dialog, opened from the board's menu. */
    private Dialog newRemoteGame() {
        // Opens the board section, then its new-game submenu, then the remote game item inside it.
        Toolbar toolbar = Sections.show(activity, NavigationItem.BOARDS).getView().findViewById(R.id.board_secondary_menu);
        toolbar.getMenu().performIdentifierAction(R.id.menu_board_new_game, 0);
        toolbar.getMenu().findItem(R.id.menu_board_new_game).getSubMenu().performIdentifierAction(R.id.submenu_board_new_remote_game, 0);
        Sections.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void seekFromTheBoardAcceptedOpensTheGameAndRelaysMoves() throws Exception {
        FreeChessServer bob = bob();
        // Started before the app issues its seek, so the seek below is queued as SEEK_RECEIVED.
        bob.startListeningForSeeks();
        guestLogin();
        Dialog dialog = newRemoteGame();
        ((Spinner) dialog.findViewById(R.id.dialog_new_remote_game_color)).setSelection(2);
        dialog.findViewById(R.id.dialog_new_remote_game_submit_button).performClick();
        bob.acceptSeek(this.<SeekRequest>bobGets(ServerMessageType.SEEK_RECEIVED));
        GameSummary game = bobGets(ServerMessageType.GAME_RECEIVED);
        awaitBoardWithWhite("bob");
        // While the app is away, Bob's move is notified; back on screen, the board shows it.
        app.pause();
        bob.sendMove(game.getId(), move("e2", "e4"), 0);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted while the activity is paused.
        await(() -> shadowOf(notifications).size() == 1);
        app.resume();
        AbstractChessGame board = activity.getChessController().getActiveGame();
        // The FEN after 1.e4, with Black to move.
        await(() -> board.getFen().startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
        board.onCellClicked(MoveNotation.squareIndex("e7"));
        board.onCellClicked(MoveNotation.squareIndex("e5"));
        // The app's reply is confirmed from the other side as the last move of the two-ply
        // position.
        assertEquals("e7e5", bobSees(2).getGameDetails().getLastMove().getCoordinates());
    }

    @Test
    public void ownSeekShownAsSent() throws Exception {
        guestLogin();
        Dialog dialog = newRemoteGame();
        ((TextView) dialog.findViewById(R.id.dialog_new_remote_game_initial_time_min)).setText("7");
        ((TextView) dialog.findViewById(R.id.dialog_new_remote_game_increment_time_sec)).setText("2");
        dialog.findViewById(R.id.dialog_new_remote_game_submit_button).performClick();
        // The seek confirmation is recognised by its timed checkbox, a view other dialogs lack.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seek_issued_timed) != null);
        Dialog issued = ShadowDialog.getLatestDialog();
        // Timed follows from the 7 minutes and 2 seconds entered; the seek is not rated.
        assertTrue(((CheckBox) issued.findViewById(R.id.dialog_seek_issued_timed)).isChecked());
        assertFalse(((CheckBox) issued.findViewById(R.id.dialog_seek_issued_rated)).isChecked());
        assertEquals(View.VISIBLE, issued.findViewById(R.id.dialog_seek_issued_time_layout).getVisibility());
        // The notification popup lists the seek under its player's name.
        activity.findViewById(R.id.action_bar_notification_button).performClick();
        // The notification button opens a popup, found as the application shadow's latest popup
        // window.
        ListView notices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_notification_seek_list_view);
        await(() -> notices.getCount() == 1);
        // Builds row 0 straight from the adapter to read its player name.
        View row = notices.getAdapter().getView(0, null, notices);
        assertEquals(server.getUserName(), ((TextView) row.findViewById(R.id.fragment_seek_player_name)).getText().toString());
    }

    /** Bob's challenge, accepted from the Challenges section: the game's id. */
    private long challengeAccepted(FreeChessServer bob) throws Exception {
        guestLogin();
        // The challenge goes to the guest name the server gave the app at login.
        bob.createChallenge(server.getUserName(), true, false, false, 5, 12, Side.WHITE);
        Fragment challenges = Sections.show(activity, NavigationItem.CHALLENGES);
        ListView list = challenges.getView().findViewById(R.id.challenge_list_view);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Sections.menu(challenges, R.id.menu_challenge_accept);
        // The game id comes from the second user's GAME_RECEIVED event.
        long id = this.<GameSummary>bobGets(ServerMessageType.GAME_RECEIVED).getId();
        awaitBoardWithWhite("bob");
        return id;
    }

    /** Bob plays 1.e4 and the app answers 1...e5 on the board, which is returned once Bob sees it. */
    private AbstractChessGame openWithE4E5(FreeChessServer bob, long id) throws Exception {
        bob.sendMove(id, move("e2", "e4"), 0);
        AbstractChessGame board = activity.getChessController().getActiveGame();
        // Black to move means 1.e4 has reached the board.
        await(() -> board.getFen().contains(" b "));
        board.onCellClicked(MoveNotation.squareIndex("e7"));
        board.onCellClicked(MoveNotation.squareIndex("e5"));
        // Waiting for the two-ply position makes sure e5 reached the server before the test goes
        // on.
        bobSees(2);
        return board;
    }

    @Test
    public void challengesDeclinedAndWithdrawnFromTheList() throws Exception {
        FreeChessServer bob = bob();
        guestLogin();
        Fragment challenges = Sections.show(activity, NavigationItem.CHALLENGES);
        ListView list = challenges.getView().findViewById(R.id.challenge_list_view);
        // Sent after the list is shown, so the list view exists to be polled.
        bob.createChallenge(server.getUserName(), true, false, false, 5, 12, Side.WHITE);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Sections.menu(challenges, R.id.menu_challenge_decline);
        bobGets(ServerMessageType.ISSUED_CHALLENGE_DECLINED);

        // Then the app issues its own challenge, with no side chosen, through the server object
        // rather than the screen.
        server.createChallenge("bob", true, false, false, 15, 0, Side.NONE);
        bobGets(ServerMessageType.CHALLENGE_RECEIVED);
        // The wait also needs a non-zero challenge id, so the row the app withdraws is one the
        // server has numbered.
        await(() -> list.getCount() == 1 && ((KeyValuePair<?, Challenge>) list.getItemAtPosition(0)).getValue().getId() != 0);
        list.performItemClick(null, 0, 0);
        Sections.menu(challenges, R.id.menu_challenge_withdraw);
        bobGets(ServerMessageType.RECEIVED_CHALLENGE_WITHDRAWN);
    }

    /** A challenge accepted from the list, then a takeback and a resignation on the board. */
    @Test
    public void takebackAndResignationFromTheBoard() throws Exception {
        FreeChessServer bob = bob();
        long id = challengeAccepted(bob);
        AbstractChessGame board = openWithE4E5(bob, id);
        Toolbar toolbar = Sections.content(activity).getView().findViewById(R.id.board_secondary_menu);

        // Asks for the last move to be taken back; the second user accepts by game id.
        toolbar.getMenu().performIdentifierAction(R.id.menu_board_takeback_move, 0);
        bob.acceptTakeback(this.<Observation>bobGets(ServerMessageType.TAKEBACK_REQUESTED).getGameId());
        // After the takeback the board is back at 1.e4 with Black to move.
        await(() -> board.getFen().startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));

        toolbar.getMenu().performIdentifierAction(R.id.menu_board_resign_game, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sections.idle();
        // The completion event's data is a Seek that carries the result.
        Seek result = bobGets(ServerMessageType.GAME_COMPLETED);
        assertEquals(GameEndReason.RESIGN, result.getResult().getResultType());
        // The app plays Black and resigned, so White scores 1-0.
        assertEquals("1-0", result.getResult().getScore());
        await(board::isComplete);
    }

    /** Bob's takeback accepted in the prompt, then the app's own accepted while the app is away. */
    @Test
    public void boardFollowsTheServerAfterTakebacks() throws Exception {
        FreeChessServer bob = bob();
        long id = challengeAccepted(bob);
        AbstractChessGame board = openWithE4E5(bob, id);
        // The dialog shown now is remembered, so the takeback prompt can be told apart as a newer
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Asks for 2 plies back, e4 and e5, which returns the game to the start.
        bob.requestTakeback(id, 2);
        await(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sections.idle();
        // Zero plies on the server confirms both moves were undone.
        bobSees(0);
        bob.sendMove(id, move("d2", "d4"), 0);
        String afterD4 = "rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b";
        await(() -> board.getFen().startsWith(afterD4));

        board.onCellClicked(MoveNotation.squareIndex("d7"));
        board.onCellClicked(MoveNotation.squareIndex("d5"));
        bobSees(2);
        Toolbar toolbar = Sections.content(activity).getView().findViewById(R.id.board_secondary_menu);
        // The app asks for the takeback of d5, then is paused before the answer comes back.
        toolbar.getMenu().performIdentifierAction(R.id.menu_board_takeback_move, 0);
        app.pause();
        bob.acceptTakeback(this.<Observation>bobGets(ServerMessageType.TAKEBACK_REQUESTED).getGameId());
        // One ply, only d4, remains on the server.
        bobSees(1);
        app.resume();
        // Back on screen the board has caught up with the server.
        await(() -> board.getFen().startsWith(afterD4));
        // The main line holds d4 alone, so the taken-back d5 is gone from the game tree too.
        assertEquals("[d4]", board.getStartNode().getMainLine().toString());
    }

    @Test
    public void gameListedAndObserved() throws Exception {
        FreeChessServer bob = bob();
        FreeChessServer alice = user("alice", "secret", new LinkedBlockingQueue<>());
        alice.createChallenge("bob", true, false, false, 5, 12, Side.WHITE);
        bob.acceptChallenge(this.<Challenge>bobGets(ServerMessageType.CHALLENGE_RECEIVED));
        GameSummary game = bobGets(ServerMessageType.GAME_RECEIVED);
        guestLogin();
        ListView list = Sections.show(activity, NavigationItem.GAMES).getView().findViewById(R.id.game_list_view);
        await(() -> list.getCount() == 1);
        // A long click on the only game row observes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        awaitBoardWithWhite("alice");
        // A move by alice, who plays White, must reach the observing board.
        alice.sendMove(game.getId(), move("d2", "d4"), 0);
        AbstractChessGame board = activity.getChessController().getActiveGame();
        await(() -> board.getFen().startsWith("rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b"));
    }

    @Test
    public void challengeWhilePausedNotifiedAndOpenedFromTheNotification() throws Exception {
        FreeChessServer bob = bob();
        guestLogin();
        // Paused before the challenge arrives, so it comes as a notification.
        app.pause();
        bob.createChallenge(server.getUserName(), true, false, false, 5, 12, Side.WHITE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);
        // Delivers the notification's saved content intent to the activity, as tapping it would,
        // then resumes.
        app.newIntent(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent()).resume();
        Sections.idle();
        // The intent opens the received-challenge dialog; accepting there starts the game, which
        // the second user receives.
        ShadowDialog.getLatestDialog().findViewById(R.id.challenge_received_accept_button).performClick();
        bobGets(ServerMessageType.GAME_RECEIVED);
    }
}
