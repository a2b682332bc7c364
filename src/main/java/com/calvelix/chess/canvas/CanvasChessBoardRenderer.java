/*
 * Runs a dedicated render thread that repeatedly locks the holder's canvas, lets a
 * ChessBoardRenderer draw the board plus optional coordinate labels, posts the canvas, and
 * advances animations by the seconds elapsed since the previous frame. The SurfaceHolder object
 * doubles as a lock: the setters, the touch handler, release() and the draw step all synchronize
 * on it, so board state does not change mid-frame. The thread's own monitor parks the outer loop
 * while rendering is off, and setRunning(true) or release() notify it. Touches are sorted into
 * drags and clicks and sent to the board as points, while perform() lets animations request the
 * next frame through frameLock.
 */
package com.calvelix.chess.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.calvelix.chess.Action;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.BoardOrientation;
import com.calvelix.chess.views.FromToPair;

/**
 * <div>Manages the rendering of a {@link ChessBoardRenderer} on a
 * {@link SurfaceHolder}. It also draws the coordinate labels around the
 * chess board on the {@link Canvas} along with the chess board.</div>
 */
public class CanvasChessBoardRenderer extends Thread implements Action
{
    private static final String logTag = CanvasChessBoardRenderer.class.getSimpleName();
    /**
     * Indexed 0 to 7 from left to right for the file labels drawn under the board.
     */
    private static final String[] fileLabels = {"A","B","C","D","E","F","G","H"};

    private final Paint clearPaint = new Paint();
    /**
     * Gates both the label margin computed in setSurfaceSize and the label drawing in drawFrame.
     */
    private boolean showCoordinates = false;

    private Context               context;   // passed on to the board renderer
    private Handler               handler;   // passed on to the board renderer
    private SurfaceHolder         surfaceHolder; // used for locking/unlocking canvas

    private Paint                 labelPaint; // the Paint used to render coordinate labels

    /**
     * The last size applied, which setSurfaceSize compares against to skip an unchanged size; only
     * the width feeds the board layout.
     */
    private int                   surfaceWidth, surfaceHeight;
    private int                   boardMargin; // the margin around the board
    /** Board squares size */
    private int                   squareSize;

    /**
     * Read without a lock by the render thread's inner loop condition, and written under the
     * surfaceHolder lock in setRunning.
     */
    private volatile boolean      running;

    private BoardOrientation orientation = BoardOrientation.NONE;
    private int                   offsetX = 0;
    private int                   offsetY = 0;

    /** Input via the surface of the board view (click vs drag) */
    private float                 downX, downY;
    /**
     * Position of the previous MOVE event, so each MOVE measures only its own step, while downX
     * and downY stay fixed for the total distance checked on UP.
     */
    private float                 lastX, lastY;
    private boolean               dragging;
    /**
     * The elapsedRealtime of the last DOWN, used for the 500 ms hold thresholds.
     */
    private long                  touchDownTime;

    private BoardListener             listener;
    
    private boolean               debugLogging = false;
    /**
     * Guards redrawRequested and waitingForFrame; its monitor is what waitForFrame sleeps on and
     * what perform notifies.
     */
    private Object frameLock = new Object();
    /**
     * Set by perform and cleared by the render thread just before animate, so a request made
     * during animate survives past the end of that frame.
     */
    private boolean redrawRequested = false;
    private boolean waitingForFrame = false;
    /**
     * Once true, ends both loops of run; drawFrame and animate check it as well, so a frame
     * already under way during release leaves the board alone.
     */
    private volatile boolean stopped;

    public CanvasChessBoardRenderer(SurfaceHolder holder, Context context,
            Handler handler, boolean debugLogging)
    {
        super();
        this.surfaceHolder = holder;
        this.context = context;
        this.handler = handler;
        // The holder, context and handler must be assigned first, because initRenderer hands all
        // three to the new ChessBoardRenderer.
        this.initRenderer(debugLogging);
    }

    @Override
    public void run() {
        /*
         * Render loop: waits until rendering is switched on, then draws,
         * posts and animates frames until it is switched off or stopped.
         */
        Log.v(logTag, "Renderer created");
        // Outer loop: each pass idles until rendering is switched on, then renders until it is
        // switched off, and only stopped ends it.
        while (!stopped) {
            try {
                synchronized (this) {
                    // The loop re-checks after every wakeup, and a swallowed interrupt simply
                    // sends control back through the outer loop's checks.
                    while (!running && !stopped)
                        wait();
                }
            } catch (InterruptedException e) { }

            if (stopped) {
                break;
            }
            Log.v(logTag, "Render started");


            Canvas canvas;
            long startTime, lastTime = System.currentTimeMillis();
            long logStartTime = System.currentTimeMillis();
            long lockTime = 0;
            long drawTime = 0;
            long postTime = 0;
            long count = 0;

            while (running && !stopped) {
                canvas = null;
                long elapsedTime;
                try {
                    startTime = System.currentTimeMillis();
                    // lockCanvas can return null, for example before the surface exists; that
                    // frame is then skipped, but the timing and animation steps below still run.
                    canvas = surfaceHolder.lockCanvas();
                    lockTime += System.currentTimeMillis() - startTime;

                    if (canvas != null) {
                        // Holding the surfaceHolder lock while drawing keeps the setters and touch
                        // handling, which lock the same object, from changing board state halfway
                        // through a frame.
                        synchronized (surfaceHolder) {
                            startTime = System.currentTimeMillis();
                            drawFrame(canvas);
                            drawTime += System.currentTimeMillis() - startTime;
                        }
                    }
                } finally {
                    if (canvas != null) {
                        startTime = System.currentTimeMillis();
                        // Posting in finally hands the locked canvas back even if drawFrame
                        // throws.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                        postTime += System.currentTimeMillis() - startTime;
                    }
                }
                waitForFrame();
                startTime = System.currentTimeMillis();
                clearRedrawRequest();
                elapsedTime = startTime - lastTime;
                // progress is in seconds since the previous frame's timestamp; for example, 16 ms
                // between frames gives 0.016, which animate passes on to the board.
                float progress = elapsedTime / 1000.0f;
                lastTime = startTime;
                animate(progress);
                swapFrameFlags();
                count += 1;

                elapsedTime = startTime - logStartTime;
                // Every 10 seconds the stats are logged and reset; FPS is frames times 1000
                // divided by elapsed ms, so 600 frames in 10,000 ms logs 60.
                if (elapsedTime > 10 * 1000l) {
                    // log rendering stats
                    Log.v(logTag, String.format("FPS: %d Draw time: %d Lock time: %d Post time: %d",
                            (count * 1000l) / elapsedTime, drawTime, lockTime, postTime));
                    logStartTime = startTime;
                    lockTime = 0;
                    drawTime = 0;
                    postTime = 0;
                    count = 0;
                }
            }
            Log.v(logTag, "Render finished");
        }
        // With canvasBoard cleared once the thread ends, the setters that null-check it quietly do
        // nothing.
        canvasBoard = null;
        Log.v(logTag, "Renderer destroyed");
    }

    private void swapFrameFlags() {
        if (waitingForFrame != redrawRequested)
        {
            synchronized (frameLock)
            {
                if (waitingForFrame != redrawRequested)
                    waitingForFrame = !redrawRequested;
            }
        }
    }

    private void clearRedrawRequest() {
        // clear state for new frame
        synchronized (frameLock)
        {
            redrawRequested = false;
        }
    }

    /**
     * Sleeps at most 500 ms, and only while waitingForFrame is set; perform clears the flag and
     * notifies, which cuts the wait short, and the timeout lets the loop re-check running and
     * stopped. The unlocked first check avoids taking the lock when not waiting.
     */
    private void waitForFrame() {
        if (waitingForFrame)
            synchronized (frameLock)
            {
                if (waitingForFrame)
                {
                    try {
                        // wait for frame
                        frameLock.wait(500); // 1/2 second timeout
                    } catch (InterruptedException e) { }
                }
            }
    }

    /* Switches rendering on or off; switching it on wakes the render thread. */
    public void setRunning(boolean running) {
        // Do not allow running to be modified while any canvas operations
        // are potentially in-flight.
        synchronized (surfaceHolder)
        {
            // Only a real change acts; switching on notifies the monitor that run's outer wait
            // sleeps on, and switching off needs no notify because the inner loop re-reads running
            // every frame.
            if (this.running != running)
            {
                this.running = running;
                if (this.running)
                    synchronized (this)
                    {
                        notify();
                    }
            }
        }
    }

    /*
     * Updates the board layout for new surface dimensions.
     */
    public void setSurfaceSize(int width, int height)
    {
        /*
         * Do not allow the surface to be modified while any canvas operations
         * are potentially in-flight.
         */
        synchronized (surfaceHolder)
        {
            // A repeated call with the same size returns without touching the layout.
            if (surfaceWidth != width || surfaceHeight != height)
            {
                surfaceWidth = width;
                surfaceHeight = height;
                Log.i(logTag, String.format("setSurfaceSize(%d, %d)", width, height));

                // The layout is always portrait with zero offsets, and only the width is used, so
                // the board spans the full width.
                orientation = BoardOrientation.PORTRAIT;
                offsetX = 0;
                offsetY = 0;

                // Determine dimensions of ChessBoard in this orientation
                boardMargin = (int)Math.round(showCoordinates ? surfaceWidth * .05d : 0);
                // Example: a width of 1080 with coordinates gives a margin of 54 and squares of
                // (1080 - 108) / 8 = 121 after integer division; without coordinates the margin is
                // 0 and the squares are 135.
                squareSize = Math.round((surfaceWidth - boardMargin * 2) / 8);
                
                // The same value goes in for square width and height, so the squares are square.
                canvasBoard.setBoardLayout(orientation, offsetX, offsetY, boardMargin, squareSize, squareSize);

            }
        }
    }

    /**
     * Set the {@link Game} of the {@link CanvasChessBoardRenderer}
     * object.
     */
    public void setGameState(Game game, boolean flipped, boolean rebuild)
    {
        synchronized (surfaceHolder)
        {
            // The game is swapped in under the draw lock, so a frame never mixes two positions.
            canvasBoard.setBoard(game, flipped, rebuild);
        }
    }

    public void setListener(BoardListener listener)
    {
        synchronized (surfaceHolder)
        {
            // initialize listener
            if (this.listener != listener)
            {
                // The listener is forwarded to the board only when it differs from the current
                // one.
                this.listener = listener;
                canvasBoard.setBoardListener(this.listener);
            }
        }
    }

    public void setSelectedSquare(int index)
    {
        synchronized (surfaceHolder)
        {
            // pass call on to renderer class
            if (canvasBoard != null)
                canvasBoard.setSelectedSquare(index);
        }
    }

    public void setFlipped(boolean flipped)
    {
        synchronized (surfaceHolder)
        {
            // pass call on to renderer class
            if (canvasBoard != null)
                canvasBoard.setFlipped(flipped);
        }
    }

    public void setMarkers(Iterable<SquareAnnotation> targetList)
    {
        synchronized (surfaceHolder)
        {
            // pass call on to renderer class
            if (canvasBoard != null)
            {
                canvasBoard.setTargets(targetList);
            }
        }
    }

    public void setLastMove(FromToPair lastMove, HighlightStyle style) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setLastMove(lastMove, style);
            }
        }
    }

    public void setNextMove(FromToPair nextMove, HighlightStyle style) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setNextMove(nextMove, style);
            }
        }
    }

    public void setHint(FromToPair hint, MatchMode matchType, HighlightStyle style) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setHint(hint, matchType, style);
            }
        }
    }

    /**
     * Sets the threat values of the squares.
     */
    public void setThreatenedCells(Integer[] threats) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setThreats(threats);
            }
        }
    }

    public void setAnalysisArrows(Iterable<Arrow> cellList) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setAnalysisCells(cellList);
            }
        }
    }

    public void setThinkingArrows(Iterable<Arrow> cellList) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setThinkingCells(cellList);
            }
        }
    }

    public void setOpeningBookArrows(Iterable<Arrow> arrows) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setBookCells(arrows);
            }
        }
    }

    public void setCanApplyMove(boolean canApplyMove) {
        synchronized (surfaceHolder) {
            if (canvasBoard != null) {
                canvasBoard.setDragEnabled(canApplyMove);
            }
        }
    }

    public Bundle saveState()
    {
        synchronized (surfaceHolder)
        {
            // The "board" entry is present only while the board renderer exists; otherwise an
            // empty bundle comes back.
            Bundle outState = new Bundle();
            if (canvasBoard != null) {
                outState.putBundle("board", canvasBoard.saveState());
            }
            return outState;
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        synchronized (surfaceHolder)
        {
            boolean retval = false;

            // getAction is not masked, so extra-finger actions such as ACTION_POINTER_DOWN match
            // no case here and return false.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    if (debugLogging) Log.v(logTag, String.format("MotionEvent.ACTION_DOWN (x:%4d y:%4d) [%d]", (int)downX, (int)downY, event.getActionIndex()));

                    // init last x and last y
                    lastX = downX;
                    lastY = downY;

                    // cache down time
                    touchDownTime = SystemClock.elapsedRealtime();

                    // clear dragging flag
                    dragging = false;

                    // DOWN and UP report true; MOVE and every other action report false.
                    retval = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    if (debugLogging) Log.v(logTag, String.format("MotionEvent.ACTION_MOVE (x:%4d y:%4d) [%d]", (int)x, (int)y, event.getActionIndex()));

                    // dx and dy are the step since the last MOVE rather than since DOWN, so a slow
                    // drag made of small steps is only recognised once the finger has been down
                    // more than 500 ms.
                    float dx = lastX - x;
                    float dy = lastY - y;
                    long touchTime = SystemClock.elapsedRealtime();

                    // update last x, last y
                    lastX = x;
                    lastY = y;

                    // check to determine if "dragging"
                    if (Math.abs(dx) > 8 || Math.abs(dy) > 8
                            ||
                            ((Math.abs(dx) > 0 || Math.abs(dy) > 0)
                                    && ((touchTime - touchDownTime) > 500)))
                    {
                        if (debugLogging) Log.v(logTag, "  => DRAG");
                        dragging = true;
                        dragBoard((int)x, (int)y, (int)dx, (int)dy);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    x = event.getX();
                    y = event.getY();
                    if (debugLogging) Log.v(logTag, String.format("MotionEvent.ACTION_UP   (x:%4d y:%4d) [%d]", (int)x, (int)y, event.getActionIndex()));

                    // UP measures the total displacement from the DOWN point rather than from the
                    // last MOVE.
                    dx = downX - x;
                    dy = downY - y;
                    touchTime = SystemClock.elapsedRealtime();

                    lastX = x; lastY = y;

                    // Example: with no drag seen, moving 20 px and releasing after 200 ms is a
                    // click at the release point, while the same 20 px after 600 ms ends a drag.
                    if (dragging || ((Math.abs(dx) >= 8 || Math.abs(dy) >= 8) && ((touchTime - touchDownTime) >= 500)))
                    {
                        if (debugLogging) Log.v(logTag, "  => DRAG_END");
                        finishDrag((int)x, (int)y);
                    }
                    else
                    {
                        if (debugLogging) Log.v(logTag, "  => CLICK");
                        clickSquare((int)x, (int)y);
                    }
                    // Reset here so the next gesture starts undecided even if no DOWN arrives
                    // first.
                    dragging = false;
                    retval = true;
                    break;

                default:
                    // do nothing
                    break;
            }
            return retval;
        }
    }

    /**
     * Created in initRenderer and set to null when run exits; the methods that use it synchronize
     * on surfaceHolder first.
     */
    private ChessBoardRenderer canvasBoard;

    public void reloadPreferences() {
        canvasBoard.reloadPreferences();
    }

    private void dragBoard(int x, int y, int dx, int dy) {
        // During a drag the board receives the current point with false; both gesture endings
        // below send the final point with true.
        canvasBoard.handleTouch(x, y, false);
    }

    private void finishDrag(int x, int y) {
        canvasBoard.handleTouch(x, y, true);
        // finishDrag and clickSquare make identical calls, so click and drag end up differing only
        // in their debug log line.
        canvasBoard.setDragHighlight(false);
    }

    private void clickSquare(int x, int y) {
        canvasBoard.handleTouch(x, y, true);
        canvasBoard.setDragHighlight(false);
    }

    private void initRenderer(boolean debugLogging)
    {
        // Acquire a lock on the surface holder
        synchronized (surfaceHolder)
        {
            {
                clearPaint.setColor(Color.rgb(0, 0, 0));
                labelPaint = new Paint();
                // Grey 12 px text with centered alignment, so the x passed to drawText is the
                // middle of each label.
                labelPaint.setColor(Color.rgb(128, 128, 128));
                labelPaint.setTextSize(12);
                labelPaint.setTypeface(Typeface.DEFAULT);
                labelPaint.setAntiAlias(true);
                labelPaint.setTextAlign(Paint.Align.CENTER);

                // Passes this renderer, whose perform() requests a new frame, along with the
                // holder, context and handler.
                canvasBoard = new ChessBoardRenderer(surfaceHolder, context, handler, this, debugLogging);

                // Inform the board listener of this renderer.
                if (listener != null) {
                    listener.onSelected(this);
                }
            }
        }
    }

    private void animate(float progress)
    {
        // Skipped after release, because the board renderer may already be released by then.
        if (!stopped)
            canvasBoard.setProgress(progress);
    }

    private void drawFrame(Canvas canvas)
    {
        if (!stopped)
        {
            canvasBoard.draw(canvas);

            // render the axis labels
            if (showCoordinates)
            {
                int rankX = 4; // left side offset
                // Example: with squares of 121 and a margin of 54 in portrait, the first rank
                // label sits at y = 60 + 4 = 64, the first file label at x = 54 + 60 = 114 and the
                // file row at y = 968 + 14 = 982.
                int rankY = offsetY + (orientation == BoardOrientation.LANDSCAPE ? boardMargin : 0) + (squareSize / 2) + 4;

                int fileX = offsetX + boardMargin + (squareSize / 2);
                int fileY = offsetY + (orientation != BoardOrientation.LANDSCAPE ? 0 : boardMargin) + (squareSize * 8) + 8 + 6;
                // Rank labels count down from 8 to 1 along the left edge and file labels run from
                // A to H under the board, each step moving one square.
                for (int i = 0; i < 8; ++i)
                {
                    String rank = Integer.toString(8 - i);
                    canvas.drawText(rank, rankX, rankY, labelPaint);
                    rankY += squareSize;

                    String file = fileLabels[i];
                    canvas.drawText(file, fileX, fileY, labelPaint);
                    fileX += squareSize;
                }
            }
        }
    }

    /** Releases any resources used by the view */
    public void release()
    {
        boolean wasStopped;
        synchronized (surfaceHolder)
        {
            // Records whether release already ran, so a second call does not notify again.
            wasStopped = stopped;
            stopped = true;
            canvasBoard.release();
            listener = null;

            context = null;
            handler = null;
        }

        // stopped is already set above; notifying wakes an idle thread so run() can return. A
        // running inner loop exits at its next check.
        if (!wasStopped)
        {
            // abort the thread
            synchronized (this)
            {
                notify();
            }
        }
    }

    @Override
    public void perform()
    {
        // An unlocked check skips locking when a redraw is already pending; the check is repeated
        // under frameLock before setting the flag, and a waiting render thread is woken.
        if (!redrawRequested)
        {
            synchronized (frameLock)
            {
                if (!redrawRequested)
                {
                    redrawRequested = true;
                    if (waitingForFrame && redrawRequested)
                    {
                        waitingForFrame = false;
                        frameLock.notifyAll();
                    }
                }
            }
        }
    }
}
