/*
 * Tests the 3D board by calling the BoardRenderer's surface and frame callbacks directly, and
 * reads the renderer, its camera and its scene through reflection. start gives a new view the
 * game, creates the surface, sizes it to 800 by 480 and draws one frame. frames moves
 * Robolectric's system clock forward 16 ms before each frame, so animations advance. pieces maps
 * each drawn piece to its square and fails if two pieces share one, and assertPosition compares
 * that map with the game square by square.
 */
package com.calvelix.chess.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.ChessGame;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.gl.scene.PerspectiveCamera;
import com.calvelix.chess.math.Vector2;
import com.calvelix.chess.views.BoardListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The 3D board view, with its renderer driven as GLSurfaceView would: the scene draws and follows
 * the game's position, and touches pick squares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLChessBoardViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Object field(Object owner, String name) throws Exception {
        // Starts from the runtime class and walks up the superclasses until one of them declares
        // the name. Once the search reaches a class with no superclass, the NoSuchFieldException
        // is rethrown.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                // setAccessible lets private fields be read.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null)
                    throw e;
            }
        }
    }

    private static GLChessBoardView view() {
        return new GLChessBoardView(RuntimeEnvironment.getApplication(), null);
    }

    private static void tap(GLChessBoardView view, Vector2 point) {
        // A down event at time 0 and an up event at 10 ms on the same point make a short tap.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    private static BoardRenderer start(GLChessBoardView view, Game game) throws Exception {
        view.setPosition(game, false, true, 1f);
        BoardRenderer renderer = (BoardRenderer) field(view, "renderer");
        renderer.onSurfaceCreated(null, null);
        // The 800 by 480 size matches the screen conversion in aTapReportsTheSquareUnderIt.
        renderer.onSurfaceChanged(null, 800, 480);
        frames(renderer, 1);
        return renderer;
    }

    private static void frames(BoardRenderer renderer, int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            renderer.onDrawFrame(null);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ChessPiece> boardPieces(BoardRenderer renderer) throws Exception {
        // Reads the renderer's "board" field, then that object's "pieces" list.
        return (List<ChessPiece>) field(field(renderer, "board"), "pieces");
    }

    private static Piece[] pieces(BoardRenderer renderer) throws Exception {
        Piece[] squares = new Piece[64];
        for (ChessPiece piece : boardPieces(renderer)) {
            assertNull("two pieces on " + piece.getSquare(), squares[piece.getSquare()]);
            squares[piece.getSquare()] = piece.getPieceType();
        }
        return squares;
    }

    private static void play(Game game, String san) {
        game.makeMove(MoveNotation.parseSan(game.getCurrentNode(), san), null, null, true);
    }

    private static void assertPosition(Game game, BoardRenderer renderer) throws Exception {
        Piece[] shown = pieces(renderer);
        for (int square = 0; square < 64; square++) {
            Piece piece = game.getPiece(square);
            // Piece.NONE is compared as null, because squares with no drawn piece stay null in the
            // array.
            assertEquals("square " + square, piece == Piece.NONE ? null : piece, shown[square]);
        }
    }

    @Test
    public void drawsTheGameThroughAMoveAndACapture() throws Exception {
        Game game = new ChessGame((ChessClock) null, null);
        BoardRenderer renderer = start(view(), game);
        assertPosition(game, renderer);
        assertEquals(32, boardPieces(renderer).size());
        // A new surface (the context was lost) loads the scene again: still 32 pieces and one frame.
        renderer.onSurfaceCreated(null, null);
        frames(renderer, 1);
        assertEquals(33, ((Object[]) field(field(renderer, "board"), "children")).length);
        assertPosition(game, renderer);

        play(game, "e4");
        // 100 frames of 16 ms give the slide 1.6 s of clock time.
        frames(renderer, 100);
        assertPosition(game, renderer);
        // The slide lands exactly on e4's centre.
        ChessPiece pawn = null;
        // Square 28 is e4 (file 4 + rank 3 * 8). Board x is the file minus 3.5 and z is 3.5 minus
        // the rank, so e4's centre is at (0.5, 0.5) and e2's centre is at (0.5, 2.5).
        for (ChessPiece piece : boardPieces(renderer))
            if (piece.getSquare() == 28)
                pawn = piece;
        assertEquals(0.5f, pawn.getPosition().x, 1e-5f);
        assertEquals(0.5f, pawn.getPosition().z, 1e-5f);

        play(game, "d5");
        play(game, "exd5");
        frames(renderer, 150);
        assertPosition(game, renderer);
        // The exd5 capture removes one piece from the scene, which leaves 31.
        assertEquals(31, boardPieces(renderer).size());
    }

    @Test
    public void aPieceCapturedWhileDroppingInLeaves() throws Exception {
        Game game = new ChessGame("r3k3/1P6/8/8/8/8/8/4K3 w - - 0 1", null, null);
        BoardRenderer renderer = start(view(), game);
        // Black's rook captures the queen that has just been promoted; after 200 frames, 3.2 s,
        // the drawn board must match the game.
        play(game, "b8=Q");
        play(game, "Rxb8");
        frames(renderer, 200);
        assertPosition(game, renderer);
    }

    @Test
    public void aTapReportsTheSquareUnderIt() throws Exception {
        GLChessBoardView view = view();
        BoardRenderer renderer = start(view, new ChessGame((ChessClock) null, null));
        List<Integer> moved = new ArrayList<>();
        view.setListener(new BoardListener() {
            public void onSelected(Object data) { }
            public void onReleased(Object data, int cell) { }
            public void onMoved(Object data, int cell) { moved.add(cell); }
        });
        // The screen point of e2's centre (x 0.5, z 2.5 on the board).
        PerspectiveCamera camera = (PerspectiveCamera) field(renderer, "camera");
        float[] viewProjection = new float[16], point = new float[4];
        Matrix.multiplyMM(viewProjection, 0, camera.getProjectionMatrix(), 0, camera.getViewMatrix(), 0);
        // Projects e2's centre with the camera's projection times view matrix to get clip
        // coordinates.
        Matrix.multiplyMV(point, 0, viewProjection, 0, new float[] {0.5f, 0, 2.5f, 1}, 0);
        // Dividing by w gives coordinates from -1 to 1. x is scaled onto 0 to 800, and y is
        // flipped onto 0 to 480 because screen y grows downward.
        Vector2 tap = new Vector2(
                (point[0] / point[3] + 1) / 2 * 800, 480 - (point[1] / point[3] + 1) / 2 * 480);

        tap(view, tap);
        // Before setCanApplyMove(true), a tap reports no square.
        assertEquals(0, moved.size()); // no move can be made yet
        view.setCanApplyMove(true);
        tap(view, tap);
        // Once the board is flipped, the same screen point lies over the mirrored square, 63 - 12
        // = 51.
        view.setBoardFlipped(true);
        tap(view, tap);
        // A pinch's release picks nothing.
        renderer.zoom(10);
        renderer.release(tap);
        // Only two taps report a square: 12 (e2) before the flip and 51 after it; the release
        // after zooming adds nothing.
        assertEquals(Arrays.asList(12, 51), moved);
    }

    @Test
    public void everyQualityLoadsItsProgramsAndDraws() throws Exception {
        // Each quality name is stored in the preference before a new view starts, and every
        // quality must still draw all 32 pieces.
        for (RenderQuality quality : RenderQuality.values()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(com.calvelix.chess.R.string.pref_board_3d_quality), quality.name()).commit();
            BoardRenderer renderer = start(view(), new ChessGame((ChessClock) null, null));
            assertEquals(quality.name(), 32, boardPieces(renderer).size());
        }
    }
}
