package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.library.GameSummary;
import com.calvelix.chess.game.library.PlayerProfile;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.game2.AbstractChessGame;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fics.FicsServer;

/** The server screens against the FICS stand-in, reached through the host and port settings. */
@RunWith(RobolectricTestRunner.class)
public class FicsScreensTest {

    private FicsServer fics;
    private PaidMainActivity activity;
    private ChessServer server;

    @Before
    public void start() throws Exception {
        fics = new FicsServer();
        fics.addUser("bob", "hidden", 1600);
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_freechess_server_host, fics.getHost());
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_freechess_server_port, String.valueOf(fics.getPort()));
        activity = Sections.start();
        server = activity.getChessController().getState().getServerByClass(FreeChessServer.class);
    }

    @After
    public void stop() throws Exception {
        fics.close();
    }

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
        FreeChessServer bob = Robolectric.setupService(FreeChessServer.class);
        bob.addStatusListener((s, type, arg1, arg2) -> bobEvents.add(new Object[] {type, arg1}));
        assertTrue(bob.isObserving());
        assertTrue(bob.login("bob", "hidden"));
        return bob;
    }

    private <T> T bobGets(ServerMessageType type) throws InterruptedException {
        Object[] e;
        while ((e = bobEvents.poll(10, TimeUnit.SECONDS)) != null) {
            if (e[0] == type) {
                return (T) e[1];
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Logs in as guest from the Server section; the section stays shown. */
    private ServerFragment guestLogin() throws InterruptedException {
        ServerFragment section = (ServerFragment) Sections.show(activity, NavigationItem.FREE_CHESS_SERVER);
        ((CheckBox) section.getView().findViewById(R.id.server_guest_login)).setChecked(true);
        Sections.menu(section, R.id.menu_server_login);
        await(() -> server.isChallengeAllowed());
        return section;
    }

    @Test
    public void logsInAsGuestAndOut() throws Exception {
        ServerFragment section = guestLogin();
        await(() -> activity.getString(R.string.dialog_server_connected)
                .equals(((TextView) section.getView().findViewById(R.id.server_status)).getText().toString()));
        assertEquals(activity.getString(R.string.dialog_server_logged_in_as_guest),
                ((CheckBox) section.getView().findViewById(R.id.server_guest_login)).getText().toString());
        assertTrue(server.getUserName().startsWith("Guest"));

        Sections.menu(section, R.id.menu_server_logout);
        await(() -> !server.isConnected());
    }

    @Test
    public void listsPlayers() throws Exception {
        bob();
        guestLogin();
        ListView list = Sections.show(activity, NavigationItem.PLAYERS).getView().findViewById(R.id.player_list_view);
        await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((PlayerProfile) list.getItemAtPosition(i)).getName().equals("bob")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void seekFromTheBoardAcceptedOpensTheGameAndRelaysAMove() throws Exception {
        FreeChessServer bob = bob();
        bob.logout();
        guestLogin();
        Sections.menu(Sections.show(activity, NavigationItem.BOARDS), R.id.submenu_board_new_remote_game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_new_remote_game_color)).setSelection(2);
        dialog.findViewById(R.id.dialog_new_remote_game_submit_button).performClick();
        bob.acceptSeek(this.<SeekRequest>bobGets(ServerMessageType.SEEK_RECEIVED));
        GameSummary game = bobGets(ServerMessageType.GAME_RECEIVED);
        await(() -> activity.getChessController().getCurrentMove() != null
                && "bob".equals(activity.getChessController().getCurrentMove().getWhitePlayerName()));

        bob.sendMove(game.getId(), new Move(MoveNotation.squareIndex("e2"), MoveNotation.squareIndex("e4"), Piece.NONE, Piece.NONE, MoveType.NORMAL), 0);
        AbstractChessGame board = activity.getChessController().getCurrentMove();
        await(() -> board.getFen().startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
    }
}
