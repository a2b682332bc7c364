/*
 * Drives a BuiltInChessServer service, built by Robolectric, against a local ChessHttpServer whose
 * base URL is written into the server URL preference before connect() is called. A second
 * ChessServerClient, registered as bob, sends a challenge to ann once ann has registered and
 * logged in. The test then pumps the main looper until the status listener has recorded a
 * Challenge. The listener records the Challenge argument for CHALLENGE_RECEIVED and the message
 * type for every other status, so the event list mixes ServerMessageType values and Challenge
 * objects.
 */
package com.calvelix.chess.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;

import chessserver.ChessHttpServer;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.model.ServerMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * BuiltInChessServer against the server stand-in, reached through its URL setting: an account
 * registers and logs in, then a challenge from another player is pushed through the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuiltInChessServerTest {

    private static Account account(String name) {
        Account a = new Account(name, "com.google");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(a);
        accounts.setAuthToken(a, "ah", "token-" + name);
        return a;
    }

    @Test
    public void logsInWithAnAccountAndReceivesPushedChallenges() throws Exception {
        ChessHttpServer http = new ChessHttpServer().start(0);
        http.setPollMillis(200);
        BuiltInChessServer server = Robolectric.buildService(BuiltInChessServer.class).create().get();
        // The URL has to be in the preferences before connect() below, because the service is
        // reached only through this setting.
        PrefsHelper.putString(server, R.string.pref_kchess_server_url, http.getBaseUrl());
        Account ann = account("ann@example.org");
        List<Object> events = new ArrayList<>();
        // CHALLENGE_RECEIVED stores arg1, the Challenge, so the wait loop can stop on it; every
        // other status stores just its type, which is what the AUTHENTICATED check reads.
        server.addStatusListener((s, type, arg1, arg2) -> events.add(type == ServerMessageType.CHALLENGE_RECEIVED ? arg1 : type));
        // bob talks to the same local server directly through the client, not through a service,
        // and needs only to exist and send the challenge.
        ChessServerClient bob = new ChessServerClient(new Handler(Looper.getMainLooper()), http.getBaseUrl());
        bob.authorize(RuntimeEnvironment.getApplication(), account("bob@example.org"), null);
        bob.register("bob");

        assertTrue(server.connect());
        assertTrue(server.register(null, ann, "ann"));
        assertTrue(server.loginWithAccount(null, ann, false));
        assertEquals("ann", server.getUserName());
        bob.sendChallenge("bob", "ann", Side.WHITE, true, false, false, 5, 3);
        // Up to 100 rounds with 50 ms sleeps, about five seconds, each idling the main looper so
        // callbacks posted there run, until the most recent event is a Challenge.
        for (int i = 0; i < 100 && (events.isEmpty() || !(events.get(events.size() - 1) instanceof Challenge)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(events.contains(ServerMessageType.AUTHENTICATED));
        // If the loop gave up, the last event is not a Challenge and this cast throws, which fails
        // the test.
        assertEquals("bob", ((Challenge) events.get(events.size() - 1)).getSourcePlayer());
        server.disconnect();
        http.stop();
    }
}
