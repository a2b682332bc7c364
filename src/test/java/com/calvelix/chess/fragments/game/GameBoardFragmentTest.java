/*
 * Drives the game board fragment inside a Robolectric activity with a real local game, and checks
 * what the board, the capture panel, the full-screen toggle and the move list show. setUp installs
 * the built-in engine, sets the capture display preference and creates a local game. A dynamic
 * proxy stands in for GameController: it returns the current game and records listeners. The
 * fragment is attached through a ScreenPresenter, and the canvas board's surface is sized to 8
 * squares of 60 pixels, so touch points map to squares. Each touch event is followed by running
 * the main looper, so the game has reacted before any assertion.
 */
package com.calvelix.chess.fragments.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ScrollView;

import com.calvelix.chess.ChessEvent;
import com.calvelix.chess.ControllerListener;
import com.calvelix.chess.GameController;
import com.calvelix.chess.R;
import com.calvelix.chess.canvas.CanvasChessBoardView;
import com.calvelix.chess.canvas.CanvasChessPieceCaptureView;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.GameFactory;
import com.calvelix.chess.presenter.ScreenPresenter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game screen: moves made on the canvas board, captured pieces in the status panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// Native graphics, so that text is measured and laid out as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBoardFragmentTest {
    /**
     * Square size in pixels; with it the board surface is 480 by 480.
     */
    private static final int SQUARE = 60;
    /**
     * Filled by the proxy's addListener. A test notifies these listeners itself to announce that
     * the active game has changed.
     */
    private final List<ControllerListener> listeners = new ArrayList<>();
    private GameFactory factory = new GameFactory(null);
    private Context context;
    private GameController controller;
    /**
     * This field is not final, and the proxy reads it on every getActiveGame call, so assigning a
     * new game here changes the active game.
     */
    private AbstractChessGame game;
    private FragmentActivity activity;
    private CanvasChessBoardView board;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EngineManager.installBuiltInEngine(context, 1, false);
        // The preference is stored with commit, which writes synchronously, before the fragment is
        // created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_board_piece_capture_mode", "PIECES_CAPTURED").commit();
        game = newGame();
        // The controller hands out its active game and keeps its listeners.
        controller = (GameController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GameController.class}, (proxy, method, args) -> {
                    // Methods other than the ones listed return false when their return type is
                    // boolean and null otherwise. A method with another primitive return type
                    // would therefore fail when that null is unboxed.
                    switch (method.getName()) {
                        case "hasActiveGame": return true;
                        case "getActiveGame": return game;
                        case "addListener": listeners.add((ControllerListener) args[0]); return null;
                        // equals and hashCode are based on identity, so the proxy equals only
                        // itself.
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenPresenter screen = new ScreenPresenter(activity);
        screen.setSession(controller);
        GameBoardFragment fragment = new GameBoardFragment();
        fragment.setArguments(new Bundle());
        fragment.setGame(screen);
        // commitNow adds the fragment synchronously, and idle then runs any work the fragment
        // posted to the looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        board = activity.findViewById(R.id.game_board_canvas_view);
        // Every callback on the fake surface holder learns that the surface is 480 by 480, with
        // format 0.
        for (SurfaceHolder.Callback callback : shadowOf(board).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(board.getHolder(), 0, 8 * SQUARE, 8 * SQUARE);
        }
    }

    private AbstractChessGame newGame() {
        return factory.createLocalGame(context, null, null, null, false, false, false, 0, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, String square) {
        // The file is index % 8 and the rank is index / 8, and y is mirrored because rank 1 is
        // drawn at the bottom. For example, e2 is index 12: x = 4*60+30 = 270 and y = (7-1)*60+30
        // = 390, the centre of that square.
        int index = MoveNotation.squareIndex(square);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                (index % 8) * SQUARE + SQUARE / 2f, (7 - index / 8) * SQUARE + SQUARE / 2f, 0));
        idle();
    }

    private void tap(String square) {
        touch(MotionEvent.ACTION_DOWN, square);
        touch(MotionEvent.ACTION_UP, square);
    }

    /**
     * A drag is a down event on the origin square, a move event and an up event on the target
     * square, with the looper run after each one.
     */
    private void drag(String from, String to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private String lastMove() {
        return game.getPosition().getLastMove().getSan();
    }

    /**
     * Reads the capture view's saved state and returns the white list first and the black list
     * second, as arrays of piece codes.
     */
    private int[][] captures() {
        Bundle state = ((CanvasChessPieceCaptureView) activity.findViewById(R.id.game_timer_piece_capture)).getState();
        return new int[][] {state.getIntArray("whitePiecesAhead"), state.getIntArray("blackPiecesAhead")};
    }

    @Test
    public void movesByTapAndByDrag() {
        // Tapping the origin square and then the target square plays the move.
        tap("e2");
        tap("e4");
        assertEquals("e4", lastMove());

        // The drop square of a drag plays the selected piece there.
        tap("d7");
        drag("d7", "d5");
        assertEquals("d5", lastMove());
        assertEquals(2, game.getPosition().getMovesPlayed());
    }

    @Test
    public void capturesOfBothSidesShow() {
        tap("e2"); tap("e4");
        tap("d7"); tap("d5");
        tap("e4"); tap("d5");
        assertEquals("exd5", lastMove());
        // After exd5 only the second list holds a code, that of a black pawn. After Qxd5 the first
        // list also holds a white pawn.
        assertArrayEquals(new int[][] {{}, {Piece.BLACK_PAWN.getCode()}}, captures());

        tap("d8"); tap("d5");
        assertEquals("Qxd5", lastMove());
        assertArrayEquals(new int[][] {{Piece.WHITE_PAWN.getCode()}, {Piece.BLACK_PAWN.getCode()}}, captures());

        // Another game becomes active: the previous game's captures go.
        game = newGame();
        // The loop runs over a copy, so a listener that changes the list while being notified
        // cannot break the iteration.
        for (ControllerListener listener : new ArrayList<>(listeners)) {
            listener.onControllerEvent(controller, ChessEvent.ACTIVE_GAME_CHANGED, null, null);
        }
        idle();
        assertArrayEquals(new int[][] {{}, {}}, captures());
    }

    @Test
    public void lastMoveHighlightFollowsTheFlippedBoard() {
        tap("e2"); tap("e4");
        // The looper runs after each flip, so the board state is read after the view has updated.
        game.flipBoard();
        idle();
        assertEquals(true, lastMoveHighlight().getBoolean("flipped"));
        game.flipBoard();
        idle();
        assertEquals(false, lastMoveHighlight().getBoolean("flipped"));
    }

    private Bundle lastMoveHighlight() {
        // The highlight sits in nested bundles: "board", then "lastMoveArrow".
        return board.getState().getBundle("board").getBundle("lastMoveArrow");
    }

    @Test
    public void fullScreenToggleHidesAndShowsTheSidePanels() {
        View toggle = activity.findViewById(R.id.game_board_full_screen_toggle);
        // One click hides the side layout, and a second click shows it again.
        toggle.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.game_side_layout).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_side_layout).getVisibility());
    }

    @Test
    public void moveTextScrollsToTheNewestMove() {
        // A game whose move text outgrows the panel.
        String moves = "e2e4 c7c5 d2d4 c5d4 g1f3 d7d6 d1d4 b8c6 d4e3 g8f6 b1c3 g7g6 h2h3 c6b4 f3d4 e7e5 f1b5 c8d7 e1g1 e5d4 "
                + "b5d7 e8d7 e3e2 d7e8 c3d5 b4d5 e4d5 d8e7 e2d1 f8g7 f1e1 f6e4 f2f3 f7f5 f3e4 f5e4 c2c3 e8f7 e1f1 f7g8 "
                + "f1e1 d4c3 d1b3 a8c8 b2c3 h7h5 a1b1 g7c3 e1e2 c3d4 g1h1 h8h7 c1b2 d4b2 b3b2 c8c4 e2c2 c4c2 b2c2 h7f7";
        // These are 60 plies in coordinate form, each played by clicking the origin and target
        // squares on the game directly, without touch events. White is to move at the end.
        for (String move : moves.split(" ")) {
            game.onCellClicked(MoveNotation.squareIndex(move.substring(0, 2)));
            game.onCellClicked(MoveNotation.squareIndex(move.substring(2)));
        }
        // The panel lays the text out, then the next move is added below it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The rook that reached b1 earlier moves to e1, which makes the 61st ply.
        tap("b1");
        tap("e1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A frame draws the panel, which runs its scroll.
        View decor = activity.getWindow().getDecorView();
        // Drawing the whole decor view into a bitmap of its own size produces the frame in which
        // the panel runs its scroll.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(61, game.getPosition().getMovesPlayed());
        ScrollView panel = activity.findViewById(R.id.game_ext_moves_scroll_view);
        // A scroll offset above zero means the panel has moved down toward the newest move.
        assertTrue(panel.getScrollY() > 0);
    }
}
