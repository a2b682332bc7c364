package com.calvelix.chess.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.model.ServerMessageType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * BuiltInChessServer against an HTTP server on loopback: account login (token exchanged for a
 * session cookie), then a challenge pushed through the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuiltInChessServerTest {

    private static final String PLAYER = "{id:1, name:'ann', facebookName:null, untimedRating:1500, lightningRating:1500,"
            + " blitzRating:1500, standardRating:1500, status:'AVAILABLE', playerType:'NORMAL', favourite:false}";
    private static final String CHALLENGE = "{messageType:'CHALLENGE', payload:{id:7, createdTime:1500, sourcePlayerName:'bob',"
            + " targetPlayerName:'ann', colorType:'WHITE', gameType:'BLITZ', timedGame:true, ratedGame:false,"
            + " privateGame:false, initialTimeMin:5, incrementTimeSec:3}}";

    private final List<String> requests = new ArrayList<>();
    private boolean pushed = false;

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(path + (cookie != null ? " " + cookie : ""));
        int status = 200;
        String body;
        if (path.equals("/_ah/login")) {
            exchange.getResponseHeaders().add("Set-Cookie", "SACSID=s1; Path=/");
            status = 302;
            body = "";
        } else if (path.equals("/_ah/channel/jsapi")) {
            body = pushed ? "" : CHALLENGE + "\n";
            pushed = true;
        } else if (cookie == null) {
            status = 401;
            body = "{errorCode:'INVALID_USER', message:'not signed in'}";
        } else if (path.equals("/chessPlayer/login")) {
            body = PLAYER;
        } else if (path.equals("/chessPlayer/ping")) {
            body = "1700000000000";
        } else if (path.equals("/chessPlayer/openChannel")) {
            body = "'c1'";
        } else {
            body = "true";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void logsInWithAnAccountAndReceivesPushedChallenges() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::answer);
        http.start();
        BuiltInChessServer server = Robolectric.buildService(BuiltInChessServer.class).create().get();
        PrefsHelper.putString(server, R.string.pref_kchess_server_url, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        Account account = new Account("ann@example.com", "com.google");
        AccountManager accounts = AccountManager.get(server);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "ah", "token");
        List<Object> events = new ArrayList<>();
        server.addStatusListener((s, type, arg1, arg2) -> events.add(type == ServerMessageType.CHALLENGE_RECEIVED ? arg1 : type));

        assertTrue(server.isObserving());
        assertTrue(server.authorizeAccount(null, account, false));
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("ann", server.getUserName());
        assertEquals("/chessPlayer/login SACSID=s1", requests.get(1));
        assertEquals(ServerMessageType.AUTHENTICATED, events.get(1));
        assertEquals(7, ((Challenge) events.get(2)).getId());
        server.connect();
        http.stop(0);
    }
}
