package com.calvelix.chess.canvas;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvelix.chess.game.Game;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.BoardView;
import com.calvelix.chess.views.FromToPair;

/**
 * SurfaceView board whose drawing, touch handling and state all live in CanvasChessBoardRenderer;
 * this view only forwards calls and sizes itself.
 */
public class CanvasChessBoardView extends SurfaceView implements BoardView {
    private static final String TAG = "CanvasChessBoardView";

    private float factor = 1.0f;
    private CanvasChessBoardRenderer controller;
    private SurfaceHolder holder;
    private Handler handler;
    private SurfaceHolder.Callback callback = new BoardSurfaceCallback(this);

    public CanvasChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initController(context);
    }

    private void initController(Context context) {
        holder = getHolder();
        holder.addCallback(callback);

        // A no-argument Handler binds to the looper of the thread running the constructor.
        handler = new Handler();
        controller = new CanvasChessBoardRenderer(holder, context, handler, isInEditMode());

        // The renderer is started here, but setRunning toggles it as the surface is created and
        // destroyed.
        controller.start();
    }

    /**
     * Handles an onTouch event over the board
     *
     * @param event The touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouchEvent(event);
    }

    /**
     * Returns a Bundle with this view state
     *
     * @return the Bundle with this object's state information
     */
    public Bundle getState() {
        return controller.saveState();
    }

    /**
     * @param factor The relevant factor for the board height/width relative to the parent layout
     */
    @Override
    public void setFactor(float factor) {
        // Values outside (0, 1] are ignored and the last accepted factor is kept; a new layout is
        // requested only for an accepted value.
        if (factor > 0.0f && factor <= 1.0f) {
            this.factor = factor;
            requestLayout();
        }
    }

    /**
     * Passes the game state to the renderer and applies the board scale factor
     *
     * @param game       The game to be rendered
     * @param boardScale The board scale factor
     */
    @Override
    public void setPosition(Game game, boolean flipped, boolean rebuild, float boardScale) {
        controller.setGameState(game, flipped, rebuild);
        // Game state goes to the renderer first, so a rejected scale still leaves the new position
        // applied.
        setFactor(boardScale);
    }

    /**
     * @param listener The listener interface for board notifications
     */
    @Override
    public void setListener(BoardListener listener) {
        controller.setListener(listener);
    }

    /**
     * @param selectedCell The grid position of the selected cell
     */
    @Override
    public void setSelectedCell(int selectedCell) {
        controller.setSelectedSquare(selectedCell);
    }

    /**
     * @param flipped Specifies whether the board gird should be drawn flipped.
     */
    @Override
    public void setBoardFlipped(boolean flipped) {
        controller.setFlipped(flipped);
    }

    /**
     * @param targets The list of grid positions with target markers
     */
    @Override
    public void setTargets(Iterable<SquareAnnotation> targets) {
        controller.setMarkers(targets);
    }

    /**
     * @param arrow          The arrow descriptor
     * @param highlightStyle The highlight style
     */
    @Override
    public void setLastMove(FromToPair arrow, HighlightStyle highlightStyle) {
        controller.setLastMove(arrow, highlightStyle);
    }

    /**
     * @param arrow          The arrow descriptor
     * @param highlightStyle The highlight style
     */
    @Override
    public void setNextMove(FromToPair arrow, HighlightStyle highlightStyle) {
        controller.setNextMove(arrow, highlightStyle);
    }

    /**
     * @param arrow          The arrow descriptor
     * @param matchMode      The match mode
     * @param highlightStyle The highlight style
     */
    @Override
    public void setHint(FromToPair arrow, MatchMode matchMode,
        HighlightStyle highlightStyle) {
        controller.setHint(arrow, matchMode, highlightStyle);
    }

    /**
     * @param threatenedCells A List of integers representing squares which are threatened by the opposition.
     */
    @Override
    public void setThreatenedCells(Integer[] threatenedCells) {
        controller.setThreatenedCells(threatenedCells);
    }

    /**
     * @param arrows The arrows to be drawn
     */
    @Override
    public void setAnalysisArrows(Iterable<Arrow> arrows) {
        controller.setAnalysisArrows(arrows);
    }

    /**
     * @param arrows The arrows to be drawn
     */
    @Override
    public void setThinkingArrows(Iterable<Arrow> arrows) {
        controller.setThinkingArrows(arrows);
    }

    /**
     * @param arrows The arrows to be drawn
     */
    @Override
    public void setOpeningBookArrows(Iterable<Arrow> arrows) {
        controller.setOpeningBookArrows(arrows);
    }

    /**
     * @param canApplyMove Specifies whether a potential move can be applied on click
     */
    @Override
    public void setCanApplyMove(boolean canApplyMove) {
        controller.setCanApplyMove(canApplyMove);
    }

    /**
     * Reloads the board's display preferences
     */
    @Override
    public void reloadPreferences() {
        controller.reloadPreferences();
    }

    /**
     * Determines the drawing area dimensions for this view
     *
     * @param widthMeasureSpec  The widthMeasureSpec as determined by the layout parameters
     * @param heightMeasureSpec The heightMeasureSpec as determined by the layout parameters
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredWidth;
        int preferredHeight;

        // Obtain the agreed upon dimensions
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 4096 px caps each side when the parent gives only an upper bound or no bound at all.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                preferredWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                preferredWidth = Math.min(4096, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                preferredWidth = 4096;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                preferredHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                preferredHeight = Math.min(4096, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                preferredHeight = 4096;
                break;
        }

        Configuration config = getContext().getResources().getConfiguration();
        // The board is made square. Portrait scales the width and landscape scales the height, so
        // with height 1000 and factor 0.9 in landscape the board is 900 x 900. Other orientations
        // keep both sizes as measured.
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                preferredWidth = (int) (preferredWidth * factor);
                preferredHeight = preferredWidth;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                preferredWidth = (int) (preferredHeight * factor);
                preferredHeight = preferredWidth;
                break;
            default:
                break;
        }

        // ensure even pixel ratios for columns/rows
        preferredWidth = (int) (preferredWidth / 8.0f) * 8;
        preferredHeight = (int) (preferredHeight / 8.0f) * 8;

        Log.i(
            TAG,
            String.format(
                "onMeasure (widthMode: %d, widthSize: %d, heightMode: %d, heightSize: %d, factor: %f width: %d height: %d)",
                widthMode, widthSize, heightMode, heightSize, factor, preferredWidth,
                preferredHeight));

        setMeasuredDimension(preferredWidth, preferredHeight);
    }

    /**
     * Begins the rendering
     *
     * @param holder The SurfaceHolder instance
     */
    void surfaceCreated(SurfaceHolder holder) {
        // Rendering runs only while a surface exists.
        controller.setRunning(true);
    }

    /**
     * Stops the rendering
     */
    final void surfaceDestroyed(SurfaceHolder holder) {
        // Rendering stops before the surface is gone.
        controller.setRunning(false);
    }

    /**
     * Passes the new surface size to the renderer
     *
     * @param holder The SurfaceHolder instance
     * @param format The surface format
     * @param width  The surface width in pixels
     * @param height The surface height i pixels
     */
    void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, String.format("onSurfaceChanged (width: %d, height: %d)", width, height));
        // The renderer takes its drawing size from the surface, not from onMeasure.
        controller.setSurfaceSize(width, height);
    }

    /**
     * Frees up the resources occupied by the controller
     */
    @Override
    public void release() {
        controller.release();
    }
}
