/*
 * Checks dialogs by the calls they make and the views they show, running on a plain Application.
 * recorder builds a dynamic proxy for an interface that logs every call except equals and
 * hashCode, and answers from a map keyed by method name. This lets one call list and one answer
 * map serve a controller, a server and a server manager together. Tests cover the local and remote
 * game forms, the challenge and seek dialogs, the promotion choice, dialog width on an activity's
 * theme, and the welcome flow through registration.
 */
package com.calvelix.chess.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvelix.chess.GameController;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.EnginePlayer;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.game2.GameFactory;
import com.calvelix.chess.json2.JsonMapper;
import com.calvelix.chess.dialog.welcome.FeaturesWelcomeDialog;
import com.calvelix.chess.dialog.welcome.RegisterSuccessDialog;
import com.calvelix.chess.dialog.welcome.ServerWelcomeDialog;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
    /**
     * Application context; the tests that depend on an activity's theme build an Activity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A game adds a hint provider and a quick analyser, which need an installed engine. */
    @Before
    public void setUp() {
        EngineManager.installBuiltInEngine(context, 1, false);
    }

    @After
    public void tearDown() {
        EngineManager.shutdown();
    }

    /** Records each call as its method name followed by its arguments; answers by method name. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<Object[]> calls, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // equals and hashCode use identity and are not logged, so proxies can be compared and
            // kept in collections without adding entries to the call list.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            // args is null for methods without parameters, which leaves only the name in the
            // record.
            if (args != null) call.addAll(Arrays.asList(args));
            calls.add(call.toArray());
            // Answers match by name alone, so overloads share one answer. Without an answer,
            // boolean methods get false, int methods get 0 and the rest get null.
            if (answers.containsKey(method.getName())) return answers.get(method.getName());
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            return r == int.class ? (Object) 0 : null;
        });
    }

    /** The form's choices reach GameController.startLocalGame, and the game made from them starts there. */
    @Test
    public void newLocalGameStartsFromTheForm() {
        List<Object[]> calls = new ArrayList<>();
        // Kings on e8 and e1 and a white pawn on e2, with white to move.
        String fen = "4k3/8/8/8/8/8/4P3/4K3 w - - 0 1";
        NewLocalGameDialog dialog = new NewLocalGameDialog(context, recorder(GameController.class, calls, new HashMap<>()), fen);
        dialog.show();
        // Only black gets a think time. Random colour is off, and the game is timed at 15 with an
        // increment of 10.
        dialog.blackThinkTimeField.setText("3");
        dialog.randomColorBox.setChecked(false);
        dialog.timedBox.setChecked(true);
        dialog.initialTimeField.setText("15");
        dialog.incrementField.setText("10");
        dialog.findViewById(R.id.dialog_new_local_game_submit_button).performClick();

        assertFalse(dialog.isShowing());
        // The last recorded call is checked: the FEN, a null white player, an engine player for
        // black, then five arguments at indices 4 to 8.
        Object[] call = calls.get(calls.size() - 1);
        assertEquals("startLocalGame", call[0]);
        assertEquals(fen, call[1]);
        assertNull(call[2]);
        EnginePlayer black = (EnginePlayer) call[3];
        assertTrue(black.isRole(PlayerType.BLACK_PLAYER));
        assertEquals(Arrays.asList(false, true, false, 15, 10), Arrays.asList(call).subList(4, 9));

        // The same arguments go straight to GameFactory, to check that the game built from them
        // keeps the FEN and is timed.
        AbstractChessGame game = new GameFactory(null).createLocalGame(context, fen, null, black,
                false, true, false, 15, 10);
        assertEquals(fen, game.getFen());
        assertTrue(game.isTimedGame());
    }

    /**
     * Accept accepts and Decline declines a received challenge; Withdraw withdraws an issued one.
     */
    @Test
    public void challengeButtonsAnswerTheServer() {
        List<Object[]> calls = new ArrayList<>();
        ChessServer server = recorder(ChessServer.class, calls, new HashMap<>());
        Challenge challenge = new Challenge();
        challenge.setSourcePlayer("alice");
        challenge.setColorType(Side.WHITE);

        ReceivedChallengeDialog received = new ReceivedChallengeDialog(context, null);
        // showFor fills the opponent's name from the challenge's source player.
        received.showFor(server, challenge);
        assertEquals("alice", ((TextView) received.findViewById(R.id.challenge_received_opponent)).getText().toString());
        received.findViewById(R.id.challenge_received_accept_button).performClick();
        // Shown again for the same challenge, so that Decline is tapped on a dialog that is
        // showing.
        received.showFor(server, challenge);
        received.findViewById(R.id.challenge_received_decline_button).performClick();
        IssuedChallengeDialog issued = new IssuedChallengeDialog(context, null);
        issued.showFor(server, challenge);
        issued.findViewById(R.id.challenge_issued_withdraw_button).performClick();

        // Exactly three calls means each button made one server call and nothing else reached the
        // server. Accept must receive the same Challenge instance.
        assertEquals(3, calls.size());
        assertEquals(Arrays.asList("acceptChallenge", "declineChallenge", "withdrawChallenge"),
                Arrays.asList(calls.get(0)[0], calls.get(1)[0], calls.get(2)[0]));
        assertSame(challenge, calls.get(0)[1]);
        assertFalse(received.isShowing());
    }

    /** The promotion dialog's knight item, handed back to the game as MoveAdapter does, promotes to a knight. */
    @Test
    public void promotionChoiceIsApplied() {
        // With the promote action set to ask, moving the pawn from e7 to e8 must raise
        // CONFIRM_PROMOTION with e8 as its cell.
        PrefsHelper.putString(context, R.string.pref_game_promote_action, "ask");
        // White pawn on e7 and white king on e1, black king on a2.
        AbstractChessGame game = new GameFactory(null).createLocalGame(context, "8/4P3/8/8/8/8/k7/4K3 w - - 0 1",
                null, null, false, false, false, 0, 0);
        // Stays -1 until the listener records the cell of a CONFIRM_PROMOTION event.
        int[] asked = {-1};
        game.addListener((g, event, cell, unused) -> {
            if (event == GameEvent.CONFIRM_PROMOTION) asked[0] = (Integer) cell;
        });
        game.onCellClicked(MoveNotation.squareIndex("e7"));
        game.onCellClicked(MoveNotation.squareIndex("e8"));
        assertEquals(MoveNotation.squareIndex("e8"), asked[0]);

        // The callback hands the chosen piece back through handleCellTap; item 3, the fourth item,
        // is expected to be the knight.
        AlertDialog dialog = PromotionDialogs.createPromotionDialog(context, game, asked[0],
                (g, cell, type) -> g.handleCellTap(cell, type));
        dialog.show();
        shadowOf(dialog).clickOnItem(3);
        // A FEN that starts with 4N3/8/ has a white knight on e8 and an empty seventh rank; the
        // full FEN is used as the failure message.
        assertTrue(game.getFen(), game.getFen().startsWith("4N3/8/"));
    }

    /** A seek from the new remote game form reaches GameController.createSeek; a seek from the server shows its own flags. */
    @Test
    public void seekIsPostedAndShownAsIssued() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        // One answers map serves all three recorders and one call list logs them all, so calls
        // from the controller, the manager and the server interleave.
        Map<String, Object> answers = new HashMap<>();
        answers.put("isConnected", true);
        answers.put("isChallengeAllowed", true);
        answers.put("getColorPreference", Side.BLACK);
        answers.put("getName", "fics");
        ChessServer server = recorder(ChessServer.class, calls, answers);
        // Added after the server recorder exists, since the list must contain that proxy.
        answers.put("getServers", Collections.singletonList(server));
        answers.put("getServerManager", recorder(ChessServerManager.class, calls, answers));
        NewRemoteGameDialog dialog = new NewRemoteGameDialog(context, recorder(GameController.class, calls, answers));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // With the colour preference answered as BLACK, the spinner is expected at position 2 once
        // the looper has run.
        assertEquals(2, dialog.colorSpinner.getSelectedItemPosition());
        dialog.timedCheckBox.setChecked(true);
        dialog.initialTimeMinView.setText("3");
        dialog.incrementSecView.setText("2");
        dialog.minRatingView.setText("1000");
        dialog.maxRatingView.setText("2000");
        dialog.findViewById(R.id.dialog_new_remote_game_submit_button).performClick();
        // createSeek must get the server, BLACK, timed true, two false flags, an initial time of 3
        // minutes, an increment of 2 seconds, then the rating range 1000 to 2000.
        assertEquals(Arrays.asList("createSeek", server, Side.BLACK, true, false, false, 3, 2, 1000, 2000),
                Arrays.asList(calls.get(calls.size() - 1)));

        // org.json accepts these unquoted keys and values; this seek is timed at 3 plus 2 and
        // unrated.
        SeekRequest seek = JsonMapper.parseSeek(new JSONObject("{id:1,sourcePlayerName:me,sourcePlayerRating:0,createdTime:0,"
                + "gameType:blitz,colorType:BLACK,timedGame:true,ratedGame:false,privateGame:false,initialTimeMin:3,"
                + "incrementTimeSec:2,minOpponentRating:0,maxOpponentRating:9999}"));
        SeekIssuedDialog issued = new SeekIssuedDialog(context, null);
        // An untimed seek is opened first and hides the time layout. Reopening the same dialog
        // with the timed seek then checks that the views follow the new seek.
        issued.openSeek(server, JsonMapper.parseSeek(new JSONObject("{id:2,sourcePlayerName:me,sourcePlayerRating:0,"
                + "createdTime:0,gameType:blitz,colorType:BLACK,timedGame:false,ratedGame:false,privateGame:false,initialTimeMin:0,"
                + "incrementTimeSec:0,minOpponentRating:0,maxOpponentRating:9999}")));
        assertEquals(View.GONE, issued.findViewById(R.id.dialog_seek_issued_time_layout).getVisibility());
        issued.openSeek(server, seek);
        assertTrue(((CheckBox) issued.findViewById(R.id.dialog_seek_issued_timed)).isChecked());
        assertFalse(((CheckBox) issued.findViewById(R.id.dialog_seek_issued_rated)).isChecked());
        assertEquals(View.VISIBLE, issued.findViewById(R.id.dialog_seek_issued_time_layout).getVisibility());
    }

    /** On the app's theme a dialog opens at a readable share of the screen, not at its content's width. */
    @Test
    public void dialogOpensAtAReadableWidth() {
        // Built on an Activity so that the dialog takes the activity's theme; the looper then runs
        // layout before the widths are read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewLocalGameDialog dialog = new NewLocalGameDialog(activity, null, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's decor view must be wider than half of the activity's.
        assertTrue(dialog.getWindow().getDecorView().getWidth() > activity.getWindow().getDecorView().getWidth() / 2);
    }

    /** Welcome flow: features, then the server step, then registering a name logs in and ends on success. */
    @Test
    public void welcomeRegistersAndLogsIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object[]> calls = new ArrayList<>();
        Map<String, Object> answers = new HashMap<>();
        answers.put("getName", "builtin");
        answers.put("isConnected", true);
        answers.put("supportsAccountLogin", true);
        answers.put("register", true);
        answers.put("loginWithAccount", true);
        ChessServer server = recorder(ChessServer.class, calls, answers);
        // These answers let the welcome dialogs reach the recorded server through the recorded
        // controller and manager.
        answers.put("getServerByClass", server);
        answers.put("getServerManager", recorder(ChessServerManager.class, calls, answers));
        new FeaturesWelcomeDialog(activity, recorder(GameController.class, calls, answers), true).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.welcome_next_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServerWelcomeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.welcome_next_button).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        ((TextView) register.findViewById(R.id.server_register_dialog_user_name)).setText("new_player");
        register.findViewById(R.id.server_register_dialog_register_button).performClick();
        // Registration completes later, so the latest dialog is polled up to 100 times at 50 ms
        // each until it is the success dialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog);
        List<Object> names = new ArrayList<>();
        // register calls are tagged with their third argument, which sits at index 3 after the
        // method name, so register/new_player shows that the typed name was passed. Other recorded
        // calls may appear in any order.
        for (Object[] call : calls) names.add(call[0] + (call[0].equals("register") ? "/" + call[3] : ""));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("register/new_player", "loginWithAccount", "setLoginUsername")));
    }
}
