/*
 * Runs ChessServerClient instances against a ChessHttpServer that is started fresh for each test,
 * one client per signed-in account. The tests cover registration, challenges, a full game, player
 * lists, seeks, observing, catalogue downloads and the trial. Calls such as register and applyMove
 * return their results directly and report refusals by throwing ServerException, which
 * assertRefused checks by error code. Pushed messages are collected only after listen has opened a
 * channel, and await pumps the main looper while it scans them. A test therefore calls listen
 * before the action whose push it waits for.
 */
package com.calvelix.chess.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;

import chessserver.ChessHttpServer;

import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.game.OpeningBookFormat;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.Library;
import com.calvelix.chess.game.library.PlayerListType;
import com.calvelix.chess.game.library.Seek;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.model.ServerResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The built-in server's client against the server stand-in: accounts, challenges, a game, the trial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuiltInServerTest {

    private ChessHttpServer server;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, so players, challenges and games never carry over between
        // tests; stop() below shuts it down after each one.
        server = new ChessHttpServer().start(0);
        server.setPollMillis(200);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A client signed in with an account whose token the AccountManager holds. */
    private ChessServerClient signIn(String account) {
        // A new Account object is built on each call, so signing in again with the same name, as
        // registersLogsInAndRenames does for ann, gives a second client acting for the same
        // account.
        Account a = new Account(account, "com.google");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(a);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(a, "ah", "token-" + account);
        ChessServerClient client = new ChessServerClient(new Handler(Looper.getMainLooper()), server.getBaseUrl());
        // The client is authorized but not registered or logged in; tests call register or login
        // themselves.
        client.authorize(RuntimeEnvironment.getApplication(), a, null);
        return client;
    }

    /**
     * Passes only when the call throws ServerException carrying exactly this code. A normal return
     * reaches fail(), whose AssertionError is not a ServerException and so is not caught here.
     */
    private static void assertRefused(ErrorCode code, Runnable call) {
        try {
            call.run();
            fail();
        } catch (ServerException ex) {
            assertEquals(code, ex.getError());
        }
    }

    /** Messages pushed to a client while it waits, in arrival order. */
    private static List<String> listen(ChessServerClient client) {
        List<String> seen = new ArrayList<>();
        // The observer appends each message as it arrives. The list is returned at once and keeps
        // filling afterwards, so callers keep it and check it through await.
        client.openChannel(RuntimeEnvironment.getApplication(), new ChannelObserver() {
            public void onOpen() { }
            public void onMessage(String message) { seen.add(message); }
            public void onError(String code, String description) { }
            public void onClose() { }
        }, true);
        // Runs whatever opening the channel posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return seen;
    }

    /**
     * Up to 200 rounds of 20 ms, about four seconds, each idling the main looper and then scanning
     * all messages seen so far. Because the whole list is scanned, a type that arrived earlier in
     * the test also satisfies a later wait for it.
     */
    private static void await(List<String> seen, String type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : seen) {
                // The closing quote is part of the fragment, so waiting for GAME does not match a
                // message carrying "messageType":"GAME_RESULT".
                if (message.contains("\"messageType\":\"" + type + "\"")) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        // The failure text includes everything received, showing which pushes did arrive.
        fail("no " + type + " in " + seen);
    }

    @Test
    public void registersLogsInAndRenames() {
        ChessServerClient ann = signIn("ann@example.org");
        // Logging in before registering is refused as PLAYER_NOT_FOUND.
        assertRefused(ErrorCode.PLAYER_NOT_FOUND, () -> ann.login("", null));
        assertEquals("ann", ann.register("ann").getName());
        // Another account asking for ANN is refused while ann exists, so the server compares names
        // without regard to case.
        assertRefused(ErrorCode.PLAYER_ALREADY_EXISTS, () -> signIn("other@example.org").register("ANN"));
        ChessServerClient again = signIn("ann@example.org");
        assertEquals("ann", again.login("", null).getName());
        assertEquals("annie", again.changeNickname("annie").getName());
        // The rename made through the second client for ann shows through the first, since both
        // act for the same account.
        assertEquals("annie", ann.getDetails().getName());
    }

    @Test
    public void playsAChallengedGameToResignation() throws Exception {
        ChessServerClient ann = signIn("ann@example.org");
        ChessServerClient bob = signIn("bob@example.org");
        ann.register("ann");
        bob.register("bob");
        List<String> annSeen = listen(ann);
        // ann listens before challenging, so the GAME push that follows bob's acceptance lands in
        // annSeen.
        ann.sendChallenge("ann", "bob", Side.WHITE, true, true, false, 5, 3);
        Challenge received = bob.getChallenges().get(0);
        assertEquals("ann", received.getSourcePlayer());
        GameSummary game = bob.acceptChallenge(received.getId());
        await(annSeen, "GAME");
        assertEquals("ann", game.getWhitePlayer());
        long id = game.getId();
        ann.applyMove("ann", id, "e2e4", 0);
        // A pawn cannot move three squares, so this move is refused and the game is left unchanged
        // for e7e5.
        assertRefused(ErrorCode.GAME_INVALID_MOVE, () -> bob.applyMove("bob", id, "e7e4", 0));
        bob.applyMove("bob", id, "e7e5", 0);
        await(annSeen, "POSITION");
        ann.applyMove("ann", id, "g1f3", 0);
        bob.applyMove("bob", id, "b8c6", 0);
        // The take-back request covers one half-move; after bob accepts, b8c6 is removed and the
        // list reads e2e4,e7e5,g1f3.
        ann.requestTakeback(id, 1);
        assertEquals("e2e4,e7e5,g1f3", bob.acceptTakeback(id).getGameDetails().getMoveList());
        // With b8c6 undone, it is bob's turn again, so he plays a different reply.
        bob.applyMove("bob", id, "g8f6", 0);
        // The returned Seek carries the result, which names bob as the player who resigned.
        Seek result = bob.resign(id);
        assertEquals(GameEndReason.RESIGN, result.getResult().getResultType());
        assertEquals("bob", result.getResult().getPlayerName());
        await(annSeen, "GAME_RESULT");
        // Once the GAME_RESULT push has been seen, the finished game is no longer returned to ann
        // by getGamesForPlayer(true).
        assertTrue(ann.getGamesForPlayer(true).isEmpty());
    }

    @Test
    public void aDeclinedChallengeIsGoneAndTheChallengerTold() throws Exception {
        ChessServerClient ann = signIn("ann@example.org");
        ChessServerClient bob = signIn("bob@example.org");
        ann.register("ann");
        bob.register("bob");
        List<String> annSeen = listen(ann);
        // This challenge uses Side.NONE, untimed and unrated, with both times zero.
        Challenge sent = ann.sendChallenge("ann", "bob", Side.NONE, false, false, false, 0, 0);
        assertTrue(bob.declineChallenge(sent.getId()));
        await(annSeen, "CHALLENGE_DECLINED");
        assertTrue(ann.getChallenges().isEmpty());
        // Declining deletes the challenge, so accepting the same id afterwards is refused.
        assertRefused(ErrorCode.CHALLENGE_NOT_FOUND, () -> bob.acceptChallenge(sent.getId()));
        Challenge withdrawn = ann.sendChallenge("ann", "bob", Side.NONE, false, false, false, 0, 0);
        // A challenge withdrawn by its sender also disappears from the receiver's list.
        assertTrue(ann.cancelChallenge(withdrawn.getId()));
        assertTrue(bob.getChallenges().isEmpty());
    }

    @Test
    public void listsPlayersByCategoryAndKeepsFavourites() {
        ChessServerClient ann = signIn("ann@example.org");
        ann.register("ann");
        // ann logs in after registering, while bob only registers; the checks expect ann first
        // among AVAILABLE players and bob first among INACTIVE ones.
        ann.login("", null);
        signIn("bob@example.org").register("bob");
        assertEquals("ann", ann.getPlayers(PlayerListType.AVAILABLE).get(0).getName());
        assertEquals("bob", ann.getPlayers(PlayerListType.INACTIVE).get(0).getName());
        assertTrue(ann.addFavourite("bob"));
        // Adding the same favourite twice is refused with FAVOURITE_ALREADY_EXISTS.
        assertRefused(ErrorCode.FAVOURITE_ALREADY_EXISTS, () -> ann.addFavourite("bob"));
        assertTrue(ann.getPlayers(PlayerListType.FAVOURITES).get(0).isFavourite());
        assertTrue(ann.removeFavourite("bob"));
        assertTrue(ann.getPlayers(PlayerListType.FAVOURITES).isEmpty());
    }

    @Test
    public void matchesASeekIntoAPublicGameThatOthersObserve() throws Exception {
        ChessServerClient ann = signIn("ann@example.org");
        ChessServerClient bob = signIn("bob@example.org");
        ChessServerClient cid = signIn("cid@example.org");
        ann.register("ann");
        bob.register("bob");
        cid.register("cid");
        List<String> bobSeen = listen(bob);
        // bob starts seeking and listening before ann creates her seek, so the SEEK push reaches
        // him.
        bob.startSeeking();
        ann.createSeek(Side.WHITE, true, false, false, 10, 0, 0, 9999);
        await(bobSeen, "SEEK");
        SeekRequest seek = bob.getSeeks().get(0);
        assertTrue(seek.isTimed());
        assertFalse(seek.isRated());
        GameSummary game = bob.acceptSeek(seek.getId());
        // Once bob accepts, the seek is gone for everyone, including cid.
        assertTrue(cid.getSeeks().isEmpty());
        assertTrue(cid.getAllActiveAndPublicGames(GameType.STANDARD).isEmpty());
        // The matched game is public, so cid finds it among BLITZ games and not among STANDARD
        // ones.
        assertEquals(game.getId(), cid.getAllActiveAndPublicGames(GameType.BLITZ).get(0).getId());
        // cid opens his channel before observing, so the POSITION push that follows ann's move is
        // collected.
        List<String> cidSeen = listen(cid);
        cid.startObserving(game.getId());
        ann.applyMove("ann", game.getId(), "d2d4", 0);
        await(cidSeen, "POSITION");
        assertTrue(cid.stopObserving(game.getId()));
    }

    @Test
    public void listsTheCataloguesAndDownloadsAFile() {
        // The library file is 20000 identical bytes, so the download can be checked byte for byte
        // against it.
        byte[] pgn = new byte[20000];
        Arrays.fill(pgn, (byte) 'e');
        server.addLibrary("Classics", "A. Collector", "Short wins", "classics.pgn", 2, pgn);
        server.addBook("Openings", "B. Author", "Main lines", "main.bin", 1, new byte[]{1, 2});
        ChessServerClient ann = signIn("ann@example.org");
        ann.register("ann");
        Library library = ann.getLibraries().get(0);
        assertEquals("classics.pgn", library.getFileName());
        assertEquals(OpeningBookFormat.POLYGLOT, ann.getBooks().get(0).getBookType());
        List<Integer> progress = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // In this handler, progress arrives through onFailure's percent argument. Each value is
        // recorded, and the last one has to be 100 once the whole file has been written to out.
        ann.downloadLibrary(library.getId(), library.getFileSize(), out, null, new ServerResponseHandler<OutputStream>(null, 60000) {
            protected void onFailure(ChessServer server, int percent) { progress.add(percent); }
            protected void onResponse(ChessServer server, OutputStream response) { }
        });
        assertTrue(Arrays.equals(pgn, out.toByteArray()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void refusesTheTrial() {
        ChessServerClient ann = signIn("ann@example.org");
        ann.register("ann");
        // A newly registered player's trial claim is refused with TRIAL_ALREADY_CLAIMED.
        assertRefused(ErrorCode.TRIAL_ALREADY_CLAIMED, ann::claimTrial);
    }
}
