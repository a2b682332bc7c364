/*
 * Each test gets a new local FICS server with two accounts, and the host and port preferences
 * point FreeChessServer services at it before they connect. A Client wraps one service and queues
 * every event its status listener reports. Its await method drains that queue for one message type
 * within ten seconds. The tests cover a refused password, a challenge accepted and a game played
 * through a castle, notifications for challenges sent to a service with no status listener, and
 * the dialogs' decline and withdraw buttons.
 */
package com.calvelix.chess.servers.freechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.calvelix.chess.R;
import com.calvelix.chess.bundle.ChallengeBundler;
import com.calvelix.chess.dialog.IssuedChallengeDialog;
import com.calvelix.chess.dialog.ReceivedChallengeDialog;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ServerMessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fics.FicsServer;

/**
 * FreeChessServer against the FICS stand-in on loopback, reached through the host and port
 * preferences; a second FreeChessServer plays the opponent. The screens' jobs are in
 * boardsetup.FicsScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FreeChessServerTest {

    private FicsServer fics;

    /** One logged-in client and the events it reported. */
    private static class Client {
        /**
         * setupService creates the service and runs its onCreate, as Android would.
         */
        final FreeChessServer server = Robolectric.setupService(FreeChessServer.class);
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        Client() {
            // Each event is kept as {type, arg1}, and the server and arg2 are dropped.
            server.addStatusListener((s, type, arg1, arg2) -> events.add(new Object[] {type, arg1}));
            assertTrue(server.connect());
        }

        /** The data of the next event of this type (earlier events of other types are dropped). */
        <T> T await(ServerMessageType type) throws InterruptedException {
            // The ten-second deadline covers the whole call, not each event. Once it has passed,
            // poll waits no longer and returns null on an empty queue, which ends the loop.
            long end = System.currentTimeMillis() + 10000;
            Object[] e;
            while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (e[0] == type) {
                    // This is an unchecked cast, so a caller asking for the wrong type gets a
                    // ClassCastException where the value is used.
                    return (T) e[1];
                }
            }
            throw new AssertionError("no " + type);
        }
    }

    @Before
    public void startServer() throws Exception {
        fics = new FicsServer();
        fics.addUser("alice", "secret", 1500);
        fics.addUser("bob", "hidden", 1600);
        // commit writes synchronously, so the preferences are in place before any client connects.
        // The port is stored as a string.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_freechess_server_host", fics.getHost())
                .putString("pref_freechess_server_port", String.valueOf(fics.getPort())).commit();
    }

    @After
    public void stopServer() throws Exception {
        fics.close();
    }

    private static Client user(String name, String password) {
        Client c = new Client();
        assertTrue(c.server.login(name, password));
        return c;
    }

    private static Move move(String from, String to) {
        // Only the squares are filled in: the pieces are NONE and the type is NORMAL, even for
        // e1g1. The castle test shows that the reported last move still comes back typed as a
        // castle.
        return new Move(MoveNotation.squareIndex(from), MoveNotation.squareIndex(to), Piece.NONE, Piece.NONE, MoveType.NORMAL);
    }

    /** Presses a button of the received-challenge dialog shown for this challenge. */
    private static void answer(Client c, Challenge challenge, int button) {
        ReceivedChallengeDialog dialog = new ReceivedChallengeDialog(RuntimeEnvironment.getApplication(), null);
        dialog.showFor(c.server, challenge);
        dialog.findViewById(button).performClick();
    }

    /** Alice challenges Bob, who accepts in the dialog: the game id both sides got. */
    private static long challengeAccepted(Client alice, Client bob) throws Exception {
        // The values 5 and 12 come back as the game's initial time and increment in
        // challengeAcceptedAndMovesRelayed. Side.WHITE makes the challenger, alice, play White.
        alice.server.createChallenge("bob", true, true, false, 5, 12, Side.WHITE);
        Challenge challenge = bob.await(ServerMessageType.CHALLENGE_RECEIVED);
        assertEquals("alice", challenge.getSourcePlayer());
        answer(bob, challenge, R.id.challenge_received_accept_button);
        GameSummary game = alice.await(ServerMessageType.GAME_RECEIVED);
        // The explicit type argument is needed because assertEquals' overloads leave T open.
        assertEquals(game.getId(), bob.<GameSummary>await(ServerMessageType.GAME_RECEIVED).getId());
        assertEquals("alice", game.getWhitePlayer());
        return game.getId();
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        assertFalse(new Client().server.login("alice", "guess"));
    }

    /** The position after this many half-moves, as the client reported it. */
    private static GameSummary position(Client c, int plies) throws InterruptedException {
        GameSummary seen;
        do {
            // Reports can arrive for other plies, so positions are skipped until the FEN's ply
            // count matches.
            seen = c.await(ServerMessageType.POSITION_RECEIVED);
        } while (new Board(seen.getGameDetails().getFen(), null, null).getPlyCount() != plies);
        return seen;
    }

    @Test
    public void challengeAcceptedAndMovesRelayed() throws Exception {
        Client alice = user("alice", "secret");
        Client bob = user("bob", "hidden");
        long id = challengeAccepted(alice, bob);
        // From and to squares come in pairs, giving seven half-moves that end with White castling
        // e1g1.
        String[] moves = {"e2", "e4", "e7", "e5", "g1", "f3", "b8", "c6", "f1", "c4", "f8", "c5", "e1", "g1"};
        GameSummary seen = null;
        for (int i = 0; i < moves.length; i += 2) {
            // i steps by 2 over the square pairs, so i = 0, 4, 8 and 12 are alice's moves as White
            // and i = 2, 6 and 10 are bob's.
            Client mover = i % 4 == 0 ? alice : bob;
            mover.server.sendMove(id, move(moves[i], moves[i + 1]), 0);
            // The check uses the opponent's view, waiting for i / 2 + 1 plies, so the last move, i
            // = 12, waits for ply 7.
            seen = position(mover == alice ? bob : alice, i / 2 + 1);
            // At i == 2 the position follows 1. e4 e5, with e6 as the en-passant square in the
            // FEN.
            if (i == 2) {
                assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2", seen.getGameDetails().getFen());
            }
        }
        Move castled = seen.getGameDetails().getLastMove();
        assertEquals(Side.BLACK, seen.getGameDetails().getSideToMove());
        assertEquals(Piece.WHITE_KING, castled.getPiece());
        assertEquals(MoveType.KING_SIDE_CASTLE, castled.getMoveType());
        assertEquals("e1g1", castled.getCoordinates());
        assertEquals(5, seen.getTimeControl().getInitialTime());
        assertEquals(12, seen.getTimeControl().getIncrement());
    }

    @Test
    public void challengesWhilePausedRaiseNotificationsThatOpenThem() throws Exception {
        // Bob's service is set up without a Client, so no status listener is added. The assertions
        // below expect one notification for each challenge he receives.
        FreeChessServer bob = Robolectric.setupService(FreeChessServer.class);
        assertTrue(bob.connect());
        assertTrue(bob.login("bob", "hidden"));
        Client alice = user("alice", "secret");
        Client guest = new Client();
        assertTrue(guest.server.loginAsGuest());
        alice.server.createChallenge("bob", true, false, false, 5, 0, Side.NONE);
        guest.server.createChallenge("bob", true, false, false, 2, 1, Side.BLACK);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 100 times 100 ms, ten seconds in all, for two notifications. It then goes on
        // regardless, so the assertion reports whatever arrived.
        for (int i = 0; i < 100 && shadowOf(manager).size() < 2; i++) {
            Thread.sleep(100);
        }
        Set<String> challengers = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Each notification's content intent carries the challenge as a bundle under
            // CHALLENGE, read back from the shadow's saved intent.
            Challenge c = ChallengeBundler.challengeFromBundle(
                    shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("CHALLENGE"));
            challengers.add(c.getSourcePlayer());
        }
        // The guest's name is not set by the test, so it is read back from the client.
        assertEquals(Set.of("alice", guest.server.getUserName()), challengers);
    }

    /** Alice's challenge to Bob once both have it listed with its offer number. */
    private static Challenge issue(Client alice, Client bob) throws InterruptedException {
        alice.server.createChallenge("bob", true, false, false, 15, 0, Side.NONE);
        Challenge issued;
        do {
            // An issued challenge can first be reported with id 0, so the loop waits for the
            // report that carries its number.
            issued = alice.await(ServerMessageType.CHALLENGE_ISSUED);
        } while (issued.getId() == 0);
        assertEquals(issued.getId(), bob.<Challenge>await(ServerMessageType.CHALLENGE_RECEIVED).getId());
        return issued;
    }

    /** The dialogs' Decline declines a received challenge, and Withdraw withdraws an issued one. */
    @Test
    public void challengeDeclinedAndWithdrawn() throws Exception {
        Client alice = user("alice", "secret");
        Client bob = user("bob", "hidden");
        answer(bob, issue(alice, bob), R.id.challenge_received_decline_button);
        assertEquals("bob", alice.<Challenge>await(ServerMessageType.ISSUED_CHALLENGE_DECLINED).getDestinationPlayer());

        IssuedChallengeDialog dialog = new IssuedChallengeDialog(RuntimeEnvironment.getApplication(), null);
        // A second challenge is issued because the first one was declined.
        dialog.showFor(alice.server, issue(alice, bob));
        dialog.findViewById(R.id.challenge_issued_withdraw_button).performClick();
        assertEquals("alice", bob.<Challenge>await(ServerMessageType.RECEIVED_CHALLENGE_WITHDRAWN).getSourcePlayer());
    }
}
