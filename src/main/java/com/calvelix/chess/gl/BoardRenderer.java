package com.calvelix.chess.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.calvelix.chess.Action;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.canvas.SquareAnnotation;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.gl.render.DefaultHighProgram;
import com.calvelix.chess.gl.render.DefaultLowProgram;
import com.calvelix.chess.gl.render.DefaultProgram;
import com.calvelix.chess.gl.render.ShadowMapProgram;
import com.calvelix.chess.gl.scene.Drawable2;
import com.calvelix.chess.gl.scene.GlScene;
import com.calvelix.chess.gl.scene.Material;
import com.calvelix.chess.gl.scene.MeshPart;
import com.calvelix.chess.gl.scene.NodeDrawer;
import com.calvelix.chess.gl.scene.OrbitCamera;
import com.calvelix.chess.gl.scene.PerspectiveCamera;
import com.calvelix.chess.gl.scene.RenderState;
import com.calvelix.chess.gl.scene.SceneNode;
import com.calvelix.chess.gl.scene.ShadowMapDirectionalLight;
import com.calvelix.chess.gl.scene.Texture;
import com.calvelix.chess.gl.scene.Unprojector;
import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Vector2;
import com.calvelix.chess.math.Vector3;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.FromToPair;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of GLChessBoardView. Its scene holds the light and a GlChessBoard, seen by a camera that
 * orbits the board's centre. The view's board calls map onto the GlChessBoard; a tap or release is
 * unprojected into a ray through the board, which reports the square under it.
 * The quality (pref_board_3d_quality) picks the programs: LOW and MEDIUM light the scene without
 * shadows, HIGH and ULTRA first draw the shadow map from the light.
 */
public class BoardRenderer implements GLSurfaceView.Renderer {

    private static final float ZOOM_PER_PIXEL = 0.02f, ROTATE_PER_PIXEL = 0.01f;
    private static final Vector3 LIGHT_POSITION = new Vector3(4, 14, 6);

    private final Context context;
    private final RenderQuality quality;
    private final CameraMode lightMode;
    private final BoardScene scene;
    private final PerspectiveCamera camera;
    private final ShadowMapDirectionalLight light;
    private final OrbitCamera orbit;
    private final GlChessBoard board;
    private final float[] identityMatrix = new float[16];

    private DefaultLowProgram lowProgram;
    private DefaultProgram mediumProgram;
    private DefaultHighProgram highProgram;
    private ShadowMapProgram shadowProgram;

    private int width, height;
    private long lastFrameTime;
    private boolean pinched;

    public BoardRenderer(Context context) {
        this.context = context;
        quality = RenderQuality.valueOf(PrefsHelper.getString2(context, R.string.pref_board_3d_quality, RenderQuality.HIGH.name()));
        lightMode = CameraMode.valueOf(PrefsHelper.getString2(context, R.string.pref_board_3d_light_source_mode, CameraMode.FIXED_POSITION.name()));

        // The view renders continuously, so a change needs no extra request.
        Action redraw = () -> { };
        scene = new BoardScene(context, redraw);
        camera = new PerspectiveCamera(scene, 50, 1, 100);

        int mapSize = quality == RenderQuality.ULTRA ? 2048 : 1024;
        light = new ShadowMapDirectionalLight(scene, redraw, 0, mapSize, mapSize, 50, 5, 40);
        light.setAmbientColor(new Color2(0.35f, 0.35f, 0.35f, 1));
        light.setDiffuseColor(new Color2(0.75f, 0.75f, 0.75f, 1));
        light.setSpecularColor(new Color2(0.5f, 0.5f, 0.5f, 1));
        light.setTarget(new Vector3(0, 0, 0));
        light.translate(LIGHT_POSITION);
        // Only the shadow pass needs the light's framebuffer, which its onLoad creates.
        if (usesShadows())
            scene.addChild(light);

        board = new GlChessBoard(scene, redraw);
        scene.addChild(board);

        Matrix.setIdentityM(identityMatrix, 0);
        // White's side (+z) faces the camera; in TRACK_VIEW mode the light follows the camera.
        orbit = new OrbitCamera(position -> {
            camera.translate(position);
            if (lightMode == CameraMode.TRACK_VIEW)
                light.translate(new Vector3(position.x, position.y + 4, position.z));
        }, 13, new Vector2((float) Math.PI / 4, (float) Math.PI / 2));
        orbit.setRadiusLimits(8, 20);
        // angles.x is the angle from straight above, kept between nearly overhead and nearly level.
        orbit.setPolarLimits(0.1f, 1.4f);
    }

    private boolean usesShadows() {
        return quality == RenderQuality.HIGH || quality == RenderQuality.ULTRA;
    }

    /**
     * The scene of the board: it creates the programs of the chosen quality on load, follows the
     * surface size with the camera and draws the shadow pass (if any) before the camera's.
     */
    private class BoardScene extends GlScene {

        BoardScene(Context context, Action onLoaded) {
            super(context, onLoaded);
        }

        @Override
        protected void onLoad(Context c) {
            super.onLoad(c);
            try {
                switch (quality) {
                    case LOW:
                        lowProgram = new DefaultLowProgram(c);
                        break;
                    case MEDIUM:
                        mediumProgram = new DefaultProgram(c);
                        break;
                    default:
                        highProgram = new DefaultHighProgram(c);
                        shadowProgram = new ShadowMapProgram(c);
                        break;
                }
            }
            catch (IOException e) {
                throw new IllegalStateException("Unable to read the shaders", e);
            }
        }

        @Override
        protected void onResize(float width, float height) {
            camera.setViewportSize(width, height);
        }

        @Override
        protected void onDraw() {
            if (shadowProgram != null)
                renderTarget(light, shadowDrawer, shadowDrawer);
            renderTarget(camera, meshDrawer, meshDrawer);
        }
    }

    private final NodeDrawer shadowDrawer = this::drawShadow, meshDrawer = this::drawMesh;

    private void drawShadow(Drawable2 node, RenderState state, float[] projection, float[] view, float[] model) {
        MeshPart part = (MeshPart) state;
        shadowProgram.draw(part.getVertexBufferId(), part.getIndexBufferId(), part.getMesh().getVertexBuffer(),
                part.getIndexBuffer().getCount() * 3, light, projection, view, model);
    }

    private void drawMesh(Drawable2 node, RenderState state, float[] projection, float[] view, float[] model) {
        SceneNode sceneNode = (SceneNode) node;
        MeshPart part = (MeshPart) state;
        int indices = part.getIndexBuffer().getCount() * 3;
        Material material = sceneNode.getPartMaterial(part);
        Texture texture = sceneNode.getPartTexture(part), overlay = sceneNode.getTextureOverride(part);
        if (highProgram != null)
            highProgram.drawMesh(part.getVertexBufferId(), part.getIndexBufferId(), part.getMesh().getVertexBuffer(), indices,
                    material, light, texture, overlay, projection, view, model);
        else if (mediumProgram != null)
            mediumProgram.draw(part.getVertexBufferId(), part.getIndexBufferId(), part.getMesh().getVertexBuffer(), indices,
                    material, light, texture, overlay, projection, view, model);
        else
            lowProgram.drawMesh(part.getVertexBufferId(), part.getIndexBufferId(), part.getMesh().getVertexBuffer(), indices,
                    material, light, texture, overlay, projection, view, model);
    }

    /**
     * A new surface (also after the context was lost) loads the scene again; the pieces are then
     * built from the game, which positions set before the load could not do.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        scene.load(context);
        board.rebuildPieces();
        lastFrameTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        scene.enableBackfaceCulling(width, height);
    }

    /**
     * Advances the animations by the time since the last frame, in seconds, and draws.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtime();
        scene.drawFrame((now - lastFrameTime) / 1000f);
        lastFrameTime = now;
    }

    /**
     * Casts a ray from the near to the far plane through a screen point and hands it to the board.
     */
    private boolean pick(Vector2 point, boolean release) {
        if (width == 0 || height == 0)
            return false;
        int[] viewport = {0, 0, width, height};
        Vector3 near = new Vector3(), far = new Vector3();
        // Screen y grows downwards, GL's upwards.
        Unprojector.unproject(point.x, height - point.y, 0, camera.getProjectionMatrix(), camera.getViewMatrix(), identityMatrix, viewport, near);
        Unprojector.unproject(point.x, height - point.y, 1, camera.getProjectionMatrix(), camera.getViewMatrix(), identityMatrix, viewport, far);
        return board.updateDrag(near, far, release);
    }

    public void zoom(float amount) {
        pinched = true;
        orbit.zoom(amount * ZOOM_PER_PIXEL);
    }

    /**
     * A two-finger move turns the camera round the board; a one-finger move tracks the pointer
     * over the board.
     */
    public void drag(Vector2 position, Vector2 movement, boolean fromPinch) {
        if (fromPinch) {
            pinched = true;
            orbit.rotate(new Vector2(movement.y * ROTATE_PER_PIXEL, -movement.x * ROTATE_PER_PIXEL));
        }
        else
            pick(position, false);
    }

    /**
     * The end of a drag reports the square under it, unless the gesture was a pinch.
     */
    public void release(Vector2 position) {
        if (!pinched)
            pick(position, true);
        else
            board.updateFrame(false);
        pinched = false;
    }

    public void tap(Vector2 position) {
        release(position);
    }

    public void setFlipped(boolean flipped) {
        board.setFlipped(flipped);
    }

    public void setListener(BoardListener listener) {
        board.setSelectionListener(listener);
    }

    public void setPosition(Game game, boolean flipped, boolean rebuild) {
        board.setBoardModel(game, flipped, rebuild);
    }

    public void setTargets(Iterable<SquareAnnotation> targets) {
        board.setMarkedSquares(targets);
    }

    /**
     * The last move.
     */
    public void setLastMove(FromToPair move, HighlightStyle style) {
        board.setLastMoveOverlay(move, style);
    }

    /**
     * The next move.
     */
    public void setNextMove(FromToPair move, HighlightStyle style) {
        board.setNextMoveOverlay(move, style);
    }

    /**
     * The hint.
     */
    public void setHint(FromToPair move, MatchMode mode, HighlightStyle style) {
        board.setHintOverlay(move, mode, style);
    }

    public void setThreatenedCells(Integer[] cells) {
        board.setSquareValues(cells);
    }

    public void setCanApplyMove(boolean canApplyMove) {
        board.setDragEnabled(canApplyMove);
    }

    public void setSelectedCell(int cell) {
        board.setSelectedSquare(cell);
    }

    /**
     * The view is being released: the highlights go and the board stops following the game.
     */
    public void releaseBoard() {
        board.setLastMoveOverlay(null, HighlightStyle.NONE);
        board.setNextMoveOverlay(null, HighlightStyle.NONE);
        board.setHintOverlay(null, null, HighlightStyle.NONE);
        board.setBoardModel(null, false, false);
    }
}
