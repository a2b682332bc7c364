/*
 * Checks ChessServerClient's HTTP handling against a JDK HttpServer on loopback with one handler
 * that answers by request path and logs each request as method plus URI. getChallenges receives a
 * JSON list, and cancelChallenge receives status 400 with an error object. openChannel receives a
 * token, and the channel poll that follows returns a single message the first time. Both tests
 * read the request log by index, so they depend on the order in which the client sends its
 * requests.
 */
package com.calvelix.chess.json2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.model.ServerException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The built-in server's client against an HTTP server on loopback: results, the error envelope,
 * and messages pushed through the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChessServerClientTest {

    /**
     * Written with unquoted keys and single quotes; the client's parser accepts this, as the first
     * test shows.
     */
    private static final String CHALLENGE = "{id:7, createdTime:1500, sourcePlayerName:'ann', targetPlayerName:'bob',"
            + " colorType:'WHITE', gameType:'BLITZ', timedGame:true, ratedGame:false, privateGame:true,"
            + " initialTimeMin:5, incrementTimeSec:3}";

    /**
     * The handler appends in arrival order. The channel branch reads this list's size to decide
     * whether to return its one message.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer http;
    private ChessServerClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, and a backlog of 0 means the system
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            int status = 200;
            // Any path not matched below gets status 200 with the body true.
            String body = "true";
            if (path.equals("/chessGameChallenge/getChallenges")) {
                body = "[" + CHALLENGE + "]";
            } else if (path.equals("/chessGameChallenge/cancelChallenge")) {
                // The error envelope: status 400 with errorCode and message, which the client maps
                // to ServerException.
                status = 400;
                body = "{errorCode:'CHALLENGE_NOT_FOUND', message:'no challenge 7'}";
            } else if (path.equals("/chessPlayer/openChannel")) {
                body = "'c1'";
            } else if (path.equals("/_ah/channel/jsapi")) {
                // A message is returned only when the log holds exactly two requests, openChannel
                // at index 0 and this first poll at index 1. Later polls get an empty body.
                body = requests.size() == 2 ? "{messageType:'SEEK'}\n" : "";
            }
            byte[] bytes = body.getBytes("UTF-8");
            // An empty body is sent with length -1, which HttpServer treats as no body; a length
            // of 0 would instead mean chunked encoding.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        // The base URL ends in a slash, and the logged paths show that requests resolve under it,
        // e.g. GET /chessGameChallenge/getChallenges.
        client = new ChessServerClient(new Handler(Looper.getMainLooper()), "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    @Test
    public void readsResultsAndThrowsTheServersErrors() {
        List<Challenge> challenges = client.getChallenges();
        assertEquals(7, challenges.get(0).getId());
        // The JSON field targetPlayerName becomes the destination player.
        assertEquals("bob", challenges.get(0).getDestinationPlayer());
        try {
            client.cancelChallenge(7);
            fail();
        } catch (ServerException ex) {
            assertEquals(ErrorCode.CHALLENGE_NOT_FOUND, ex.getError());
            // The exception takes its message from the envelope's message field and not from the
            // HTTP status.
            assertEquals("no challenge 7", ex.getMessage());
        }
        // getChallenges goes out as a GET and cancelChallenge as a POST.
        assertEquals("GET /chessGameChallenge/getChallenges", requests.get(0));
        assertEquals("POST /chessGameChallenge/cancelChallenge", requests.get(1));
    }

    @Test
    public void deliversChannelMessagesToTheObserver() throws Exception {
        List<String> seen = new ArrayList<>();
        client.openChannel(RuntimeEnvironment.getApplication(), new ChannelObserver() {
            public void onOpen() { seen.add("open"); }
            public void onMessage(String message) { seen.add(message); }
            public void onError(String code, String description) { seen.add("error " + code); }
            public void onClose() { seen.add("close"); }
        }, false);
        // Up to 100 rounds of 20 ms, idling the main looper each time, until both the open
        // callback and the first message have been recorded.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("open", seen.get(0));
        // The observer gets the raw line without its trailing newline.
        assertEquals("{messageType:'SEEK'}", seen.get(1));
        // The poll passes the token c1, returned by openChannel, as a query parameter.
        assertEquals("GET /_ah/channel/jsapi?token=c1", requests.get(1));
        client.closeChannel();
        // The main looper is idled twice before the check that close was the last callback.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", seen.get(seen.size() - 1));
    }
}
