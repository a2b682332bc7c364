package com.calvelix.chess.servers.freechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.model.ServerMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * FreeChessServer against a FICS-style server on loopback: guest login, then a style-12 board
 * line after White castled, read into the position event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FreeChessServerTest {

    private static final String BOARD = "<12> r-bqk-nr pppp-ppp --n----- --b-p--- --B-P--- -----N-- PPPP-PPP RNBQ-RK- "
            + "B -1 0 0 1 1 5 42 Ann Bob 1 5 12 39 39 290 295 4 o-o (0:02) O-O 0";

    @Test
    public void logsInAsGuestAndReadsABoard() throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try (Socket socket = listener.accept()) {
                OutputStream out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out.write("Welcome\r\nlogin: ".getBytes());
                out.flush();
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(line);
                    if (line.equals("guest")) {
                        out.write("\r\nPress return to enter the server as \"GuestABCD\":".getBytes());
                    } else if (line.isEmpty()) {
                        out.write("\r\nStarting FICS session as GuestABCD\r\n".getBytes());
                    } else if (line.startsWith("set interface")) {
                        out.write(("\r\n" + BOARD + "\r\n").getBytes());
                    }
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        }).start();
        FreeChessServer server = Robolectric.buildService(FreeChessServer.class).create().get();
        PrefsHelper.putString(server, R.string.pref_freechess_server_host, "127.0.0.1");
        PrefsHelper.putString(server, R.string.pref_freechess_server_port, Integer.toString(listener.getLocalPort()));
        BlockingQueue<Object> positions = new LinkedBlockingQueue<>();
        server.addStatusListener((s, type, arg1, arg2) -> {
            if (type == ServerMessageType.POSITION_RECEIVED) {
                positions.add(arg1);
            }
        });

        assertTrue(server.isObserving());
        assertTrue(server.isLinked());

        assertEquals("guest", received.poll(5, TimeUnit.SECONDS));
        assertEquals("GuestABCD", server.getUserName());
        GameSummary game = (GameSummary) positions.poll(10, TimeUnit.SECONDS);
        assertEquals(42, game.getId());
        assertEquals("r1bqk1nr/pppp1ppp/2n5/2b1p3/2B1P3/5N2/PPPP1PPP/RNBQ1RK1 b kq - 5 4",
                game.getGameDetails().getDescription());
        assertEquals("e1", MoveNotation.formatSquare(game.getGameDetails().getVariant().getFromSquare()));
        assertEquals(MoveType.KING_SIDE_CASTLE, game.getGameDetails().getVariant().getMoveType());
        assertEquals(5, game.getTimeControl().getInitialTime());
        assertEquals(12, game.getTimeControl().getIncrement());
        server.connect();
        listener.close();
    }
}
