package com.calvelix.chess.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.calvelix.chess.Action;
import com.calvelix.chess.R;
import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.canvas.highlight.ColorHighlight;
import com.calvelix.chess.canvas.highlight.Highlight;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.canvas.highlight.HintHighlight;
import com.calvelix.chess.canvas.highlight.MoveHighlight;
import com.calvelix.chess.canvas.highlight.PreviewHighlight;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.game.BoardChange;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameEvent;
import com.calvelix.chess.game.GameListener;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.math.Vector2;
import com.calvelix.chess.preferences.ColorScheme;
import com.calvelix.chess.preferences.ColorSchemePreference;
import com.calvelix.chess.utils.BitmapLoader;
import com.calvelix.chess.utils.BoardTheme;
import com.calvelix.chess.utils.PieceTheme;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.BoardOrientation;
import com.calvelix.chess.views.FromToPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a chess board, its pieces, move highlights, arrows and annotation markers onto a
 * SurfaceHolder canvas, and keeps the moving pieces in step with a Game through GameListener
 * events. The surface holder is the main lock. Every method that changes layout or drawn state
 * holds it. piecesLock and targetsLock are only ever taken inside it, never the other way round,
 * so the locks are always acquired in the same order.
 */
public class ChessBoardRenderer implements GameListener {

    // Logging tag for log messages
    private static final String tag = "CanvasChessBoard";

    // Surface containing the board
    private SurfaceHolder surfaceHolder;

    // Activity context
    private Context context;

    // Handler for sending messages to the GUI thread
    private Handler handler;

    // Used to request redraws; passed to moving pieces and targets
    private Action game;

    // Board theme
    private BoardTheme boardTheme;

    // Piece theme
    private PieceTheme pieceTheme;

    // Contains the state of the game
    private Game board;

    // Board orientation
    private BoardOrientation orientation;

    // Left margin before the board edge (may be used for labels)
    private int marginLeft;

    // Top margin before the board edge (may be used for labels)
    private int marginTop;

    // Space left for labels
    private int labelInset;

    // Board square width
    private int squareWidth;

    // Board square height
    private int squareHeight;

    // Determines if the board is drawn flipped
    private boolean flipped;

    // Set of paints used to draw squares, pieces, and labels
    private final Paint darkSquarePaint = new Paint();
    private final Paint lightSquarePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint dragPaint = new Paint();
    private final Paint redPaint = new Paint();
    private final Paint yellowPaint = new Paint();
    private final Paint greenPaint = new Paint();
    private final Paint leftLabelPaint = new Paint();
    private final Paint rightLabelPaint = new Paint();

    // Squares threatened by differing sides (board indexes)
    private Integer[] threats = new Integer[64];

    // Bitmaps corresponding to the board
    private Bitmap boardBitmapLight;
    /**
     * Both board bitmaps are one square in size and are drawn once per square, alternating light
     * and dark.
     */
    private Bitmap boardBitmapDark;

    // List of visual pieces
    private List<MovingPiece> pieces;

    // List of visual target annotations
    private List<MarkerAnimation> targets;

    // Overlay for the last move
    private Highlight lastMoveOverlay;

    // Overlay for the next move
    private Highlight nextMoveOverlay;

    // Overlay for the hint
    private Highlight hintOverlay;

    // Arrows currently used for rendering analysis cells
    private List<Highlight> analysisCells = new ArrayList<Highlight>();

    // Arrows currently used for rendering thinking cells
    private List<Highlight> thinkingCells = new ArrayList<Highlight>();

    // Arrows currently used for rendering book cells
    private List<Highlight> bookCells = new ArrayList<Highlight>();

    // Cache of piece bitmaps indexed by square size
    private SparseArray<Bitmap[]> pieceBitmaps = new SparseArray<Bitmap[]>();

    // Object used for synchronized access to pieces.
    private final Object piecesLock = new Object();

    // Object used for synchronized access to targets
    private final Object targetsLock = new Object();

    // Pre-calculated rectangles for each board square. Used for rendering board
    // cells.
    private Rect[] squareRects = new Rect[64];

    // Pre-calculated rectangle inside of each board square
    private Rect[] insetRects = new Rect[64];

    // Rectangle encompassing the column the current drag operation extends to
    private Rect dragColumnRect = new Rect();

    // Rectangle encompassing the row the current drag operation extends to
    private Rect dragRowRect = new Rect();

    // Selected board square index, used to highlight which piece will be
    // dragged
    private int selectedSquare;

    // Cached bitmap size. Used to determine if bitmaps need to be reloaded for
    // the current square size
    private int cachedBoardSize;

    // Flag indicating if drag operations are enabled.
    private boolean dragEnabled;

    // Flag indicating if drag rectangles should currently be drawn
    private boolean dragHighlight;

    // Flag indicating if board labels are shown
    private boolean showLabels;

    // Drag position relative to the board
    private int dragX;
    /**
     * dragX/dragY are set by handleTouch relative to the board's left and top edges.
     */
    private int dragY;

    // Set when the board is ready to be drawn.
    private boolean ready;

    // Set when this board has been released. Prevents calls to draw on the board.
    private boolean released;

    // The listener that will be notified of click events
    private BoardListener listener;

    // Board labels
    private static final String[] fileLabels = new String[] {
        "A", "B", "C", "D", "E", "F", "G", "H"
    };

    // Board labels
    private static final String[] rankLabels = new String[] {
            "1", "2", "3", "4", "5", "6", "7", "8"
    };

    /**
     * Creates a new game board with the given dependencies
     * 
     * @param surfaceHolder
     *            surface containing this board
     * @param context
     *            activity context
     * @param handler
     *            handler for sending messages to the GUI thread
     * @param game
     *            used to request redraws
     * @param isPreview
     *            when true, label paints and preferences are not loaded
     */
    public ChessBoardRenderer(SurfaceHolder surfaceHolder, Context context,
            Handler handler, Action game, boolean isPreview) {
        // surfaceHolder must be assigned before initPaints runs, because initPaints synchronizes
        // on it.
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        this.handler = handler;
        this.game = game;
        this.initPaints(isPreview);
    }

    /**
     * Sets the layout properties of the board.
     * 
     * @param orientation
     *            the board orientation to draw
     * @param marginLeft
     *            left screen margin before the beginning of the board. Space
     *            may include labels
     * @param marginTop
     *            screen margin before the beginning of the board
     * @param labelInset
     *            space for labels in absolute pixels
     * @param squareWidth
     *            square width
     * @param squareHeight
     *            square height
     */
    public void setBoardLayout(BoardOrientation orientation, int marginLeft,
            int marginTop, int labelInset, int squareWidth, int squareHeight) {
        // ready is only set back to true at the end of the locked block. If a theme name fails to
        // parse or a bitmap load throws below, ready stays false and draw() renders nothing
        // instead of using half-updated geometry.
        this.ready = false;
        synchronized (this.surfaceHolder) {

            // Set the board bounds
            this.orientation = orientation;
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            this.labelInset = labelInset;
            this.squareWidth = squareWidth;
            this.squareHeight = squareHeight;

            // Get the current theme preferences
            this.boardTheme = BoardTheme.valueOf(PrefsHelper.getString2(
                    this.context, R.string.pref_board_theme,
                    "COLORMAP"));
            // These valueOf calls are not wrapped like readBoardTheme/readPieceTheme. A stored
            // name matching no constant throws IllegalArgumentException out of this method.
            this.pieceTheme = PieceTheme.valueOf(PrefsHelper.getString2(
                    this.context, R.string.pref_board_piece_theme,
                    "ALPHA_EAD_01"));

            // Read whether board labels are shown
            this.showLabels = PrefsHelper.getBoolean2(this.context,
                    R.string.pref_board_show_labels, false);

            // Update the square rectangles
            this.computeSquareRects();

            // Load bitmaps if needed.
            this.loadBoardBitmaps();

            // Load piece bitmaps if needed
            this.loadPieceBitmaps();

            // Reset the moving piece positions
            synchronized (this.piecesLock) {
                // reset() and updateGeometry() run only after the new margins, square size and
                // rects are stored.
                if (this.pieces != null) {
                    for (MovingPiece p : this.pieces) {
                        p.reset();
                    }
                }
            }

            // Reset the target positions
            synchronized (this.targetsLock) {
                if (this.targets != null) {
                    for (MarkerAnimation t : this.targets) {
                        t.updateGeometry();
                    }
                }
            }

            // Update the last move rectangles
            if (this.lastMoveOverlay != null) {
                // The same board origin and square size are passed to every highlight below, so
                // all of them use the values just stored.
                this.lastMoveOverlay.draw(this.getBoardLeft(),
                        this.getBoardTop(), this.getSquareWidth(),
                        this.getSquareHeight());
            }

            // Update the next move rectangles
            if (this.nextMoveOverlay != null) {
                this.nextMoveOverlay.draw(this.getBoardLeft(),
                        this.getBoardTop(), this.getSquareWidth(),
                        this.getSquareHeight());
            }

            // Update the hint rectangles
            if (this.hintOverlay != null) {
                this.hintOverlay.draw(this.getBoardLeft(), this.getBoardTop(),
                        this.getSquareWidth(), this.getSquareHeight());
            }

            // Reset the analysis/thinking/opening arrow lists
            Log.i(tag, "Refreshing arrows");
            if (this.analysisCells != null) {
                for (Highlight r : this.analysisCells) {
                    Log.i(tag, "Refreshing arrow: " + r.getFromTo());
                    r.draw(this.getBoardLeft(), this.getBoardTop(),
                            this.getSquareWidth(), this.getSquareHeight());
                }
            }
            if (this.thinkingCells != null) {
                for (Highlight r : this.thinkingCells) {
                    r.draw(this.getBoardLeft(), this.getBoardTop(),
                            this.getSquareWidth(), this.getSquareHeight());
                }
            }
            if (this.bookCells != null) {
                for (Highlight r : this.bookCells) {
                    r.draw(this.getBoardLeft(), this.getBoardTop(),
                            this.getSquareWidth(), this.getSquareHeight());
                }
            }

            // Reached only if every step above completed without throwing.
            this.ready = true;
        }

        // Redraw the board
        this.game.perform();
    }

    /**
     * Notifies the current listener of a new move being made or selected
     * 
     * @param isMoved
     *            true if the piece was moved, false if it was selected/released
     * @param index
     *            board index where the action took place
     */
    private void notifyClick(boolean isMoved, int index) {
        // The listener is read once into a local, so a concurrent setBoardListener cannot change
        // it between the null check and the call.
        BoardListener l = this.listener;
        if (l != null) {
            if (isMoved) {
                // A move touch reports onMoved. Any other touch reports onReleased.
                l.onMoved(this, index);
            }
            else {
                l.onReleased(this, index);
            }
        }
    }

    /**
     * Sets the board to use for the board. Establishes listeners to update the
     * UI.
     * 
     * @param board
     *            the game representation that will be rendered
     * @param flipped
     *            flag indicating that the board should be flipped
     * @param rebuild
     *            when true, rebuilds the visual piece cache
     */
    public void setBoard(Game board, boolean flipped, boolean rebuild) {
        synchronized (this.surfaceHolder) {
            // Detach from the current board
            if (this.board != null) {
                // The old board is detached first, so after this call only the current board's
                // events reach onEvent.
                this.board.removeListener(this);
            }
            this.board = board;
            this.flipped = flipped;

            // Establish a listener
            if (this.board != null) {
                this.board.addListener(this);
            }

            // Rebuild the pieces if desired
            if (rebuild) {
                // Without rebuild, the existing moving pieces are kept even though they came from
                // the previous board.
                this.rebuildPieces();
            }

        }
    }

    /**
     * Handles events generated by the board and updates the GUI accordingly
     * 
     * @param board
     *            the board that generated the event
     * @param event
     *            type of the event that occurred
     * @param arg1
     *            optional first event argument
     * @param arg2
     *            optional second event argument
     */
    @Override
    public void onEvent(final Game board, final GameEvent event,
            final Object arg1, final Object arg2) {
        final ChessBoardRenderer r = this;
        // All board events are posted to the handler rather than applied on the thread that raised
        // them.
        this.handler.post(new Runnable() {
            public void run() {
                // Only support update events for the current board
                if (board != r.board) {
                    // Events are handled later on the handler's thread, so the board may have been
                    // replaced or released since the event was posted. After release(), r.board is
                    // null and every queued event is dropped here.
                    return;
                }

                switch (event) {

                // The board has changed, apply the changes to the game
                case BOARD_CHANGED:
                    // For BOARD_CHANGED, arg1 must be a List<BoardChange>. Any other type fails
                    // this cast on the handler thread.
                    r.applyChanges((List<BoardChange>) arg1);
                    break;

                // The board has been invalidated. Clear and rebuild the
                // pieces
                case BOARD_INVALIDATED:
                    r.rebuildPieces();
                    break;

                // The board has been reset. Clear and rebuild the board
                case BOARD_RESET:
                    r.rebuildPieces();
                    break;
                }
            }
        });
    }

    /**
     * Initializes all cached paint objects
     */
    private void initPaints(boolean isPreview) {

        // Perform all initialization within a synchronization block
        synchronized (this.surfaceHolder) {
            // Set paints for board squares
            this.darkSquarePaint.setColor(Color.DKGRAY);
            this.lightSquarePaint.setColor(Color.LTGRAY);

            // Set the paint for the selected square
            this.selectedPaint.setColor(Color.rgb(0, 200, 0));

            // Set the paint for drag rectangles
            this.dragPaint.setColor(Color.argb(128, 200, 200, 200));

            // Set the paint for threat squares
            this.redPaint.setColor(Color.rgb(255, 0, 0));
            this.yellowPaint.setColor(Color.rgb(255, 255, 0));
            this.greenPaint.setColor(Color.rgb(0, 255, 0));

            // Set label paints
            if (!isPreview) {
                // Label paints are only configured outside preview mode. In preview they keep the
                // default Paint text settings.
                this.leftLabelPaint.setTextSize(this.context.getResources()
                        .getDimensionPixelSize(R.dimen.boardLabelSize));
                this.leftLabelPaint.setColor(Color.rgb(255, 255, 255));
                this.leftLabelPaint.setTextAlign(Paint.Align.LEFT);
                this.rightLabelPaint.setTextSize(this.context.getResources()
                        .getDimensionPixelSize(R.dimen.boardLabelSize));
                this.rightLabelPaint.setColor(Color.rgb(255, 255, 255));
                this.rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
            }

            // Initialize internal state
            this.selectedSquare = -1;
            this.lastMoveOverlay = null;
            this.nextMoveOverlay = null;
            this.hintOverlay = null;

            // Initialize the pieces array. Synchronize access to the array
            synchronized (this.piecesLock) {
                this.pieces = new ArrayList<MovingPiece>();
            }

            // Initialize the targets array. Synchronize access to the array
            synchronized (this.targetsLock) {
                this.targets = new ArrayList<MarkerAnimation>();
            }

            // Recalculate preference-based values
            if (!isPreview) {
                // Preview instances skip this step, so their square colours stay DKGRAY/LTGRAY and
                // labels stay off until a layout call reads the preference.
                this.reloadPreferences();
            }
        }
    }

    /**
     * Notifies the UI that a refresh is needed.
     */
    private void requestRedraw() {
        this.game.perform();
    }

    /**
     * Loads board bitmaps for the current viewport configuration
     */
    private void loadBoardBitmaps() {
        // Only load board bitmaps for themes that require them. Only reload
        // bitmaps if the view size has changed.
        if (this.boardTheme.usesBitmaps()
                && (this.squareWidth != this.cachedBoardSize
                        || this.boardBitmapLight == null || this.boardBitmapDark == null)) {
            // Reload happens only for bitmap themes, and only when the square width differs from
            // the cached size or either bitmap is missing. Height is not part of the key, and both
            // bitmaps are loaded square, at squareWidth x squareWidth.
            Log.i(tag,
                    String.format("Loading board bitmaps. Width: %d Height: %d",
                            this.squareWidth, this.squareWidth));
            // Analytics failures are logged and swallowed, so they never stop the bitmaps from
            // loading.
            try {
                AnalyticsTracker.getInstance(this.context).trackEvent(
                        "board_event",
                        String.format("load_board_bitmap_size_%s",
                                Integer.toString(this.squareWidth)));
            }
            catch (Exception e) {
                Log.w(tag, "Unable to send event: " + e.getMessage());
            }
            long start = System.currentTimeMillis();
            try {
                // Try to free up resources held by old bitmaps.
                if (this.boardBitmapLight != null) {
                    // Old bitmaps are recycled before the new ones are loaded, so both sets are
                    // never held at once.
                    this.boardBitmapLight.recycle();
                }
                if (this.boardBitmapDark != null) {
                    this.boardBitmapDark.recycle();
                }

                // Load board bitmaps
                this.boardBitmapLight = BitmapLoader.load(
                        this.context.getResources(),
                        this.boardTheme.getLightResource(), this.squareWidth,
                        this.squareWidth);
                this.boardBitmapDark = BitmapLoader.load(
                        this.context.getResources(),
                        this.boardTheme.getDarkResource(), this.squareWidth,
                        this.squareWidth);
            }
            catch (Exception e) {
                // Thrown before cachedBoardSize is updated, so the next call sees a size mismatch
                // and tries again.
                throw new IllegalArgumentException(String.format(
                        "Unable to create board bitmaps. Size=%s",
                        Integer.toString(this.squareWidth)), e);
            }
            finally {
                Log.i(tag, String.format("Loaded board bitmaps in %d ms",
                        System.currentTimeMillis() - start));
            }

            // Save the cached board size.
            this.cachedBoardSize = this.squareWidth;
        }
    }

    /**
     * Loads piece bitmaps if needed for the current square width
     */
    private void loadPieceBitmaps() {
        // Compute the square sizes
        int sw = this.getSquareWidth();

        // Check if the square size has changed. If so, re-initialize bitmaps.
        if (this.pieceBitmaps.get(sw) == null) {

            // Create the array needed to hold the piece bitmaps
            Bitmap bitmaps[] = new Bitmap[13];
            // The array is registered under the width before any bitmap is loaded. Later calls at
            // the same width skip loading even if this attempt throws. The cache keeps one array
            // per width seen until the theme changes or release() runs.
            this.pieceBitmaps.append(sw, bitmaps);

            Log.i(tag, String.format("Loading piece bitmaps. Width: %d Height: %d", sw,
                    sw));

            try {
                AnalyticsTracker.getInstance(this.context).trackEvent(
                        "board_event",
                        String.format("load_piece_bitmap_size_%s",
                                Integer.toString(sw)));
            }
            catch (Exception e) {
                Log.w(tag, "Unable to send event: " + e.getMessage());
            }
            long start = System.currentTimeMillis();
            try {

                // Load the new bitmaps
                for (Piece p : Piece.values()) {

                    // Calculate the desired piece scale. Note that we also
                    // apply the scale factor defined by the current
                    // piece theme.
                    int ps = (int) (sw / this.pieceTheme.getScale());

                    // Create the bitmaps for each piece
                    if (p != Piece.NONE) {
                        // Slots are indexed by Piece.getCode(). The NONE slot is never filled. The
                        // loaded height is the square width divided by the theme scale; for
                        // example, a 64 px square with scale 1.25 loads at 64 x 51.
                        bitmaps[p.getCode()] = BitmapLoader.load(
                                this.context.getResources(),
                                this.pieceTheme.getPieceRes(p, sw), sw, ps);
                    }
                }
            }
            catch (Exception e) {
                throw new IllegalArgumentException(String.format(
                        "Unable to create piece bitmaps. Size=%s",
                        Integer.toString(sw)), e);
            }
            finally {
                Log.i(tag, String.format("Loaded piece bitmaps in %d ms",
                        System.currentTimeMillis() - start));
            }
        }

    }

    /**
     * Calculates pixel coordinates for each square on the board.
     */
    private void computeSquareRects() {

        // Calculate the left and top pixel coordinates
        int l = this.getBoardLeft();
        int t = this.getBoardTop();

        // Calculate the inset of the board.
        int inset = this.squareWidth / 16;

        // Initialize with the offset of the board
        int i = 56;

        // Calculate the values for each square in the array
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // The loop starts at index 56 and walks screen rows top to bottom. Each row fills
                // eight ascending indexes and then steps back 16, so the top row holds indexes
                // 56..63, the next 48..55, and the bottom row 0..7. The rects are always in
                // unflipped screen order. Flipping is handled by the callers that map board
                // indexes onto them.
                this.squareRects[i] = new Rect(l, t, l + this.squareWidth, t
                        + this.squareHeight);
                // The inner rect is pulled in by squareWidth / 16 on every side. For example, a 48
                // px square gets an inset of 3 and a 42 x 42 inner rect. Squares narrower than 16
                // px get no inset.
                this.insetRects[i] = new Rect(l + inset, t + inset, l
                        + this.squareWidth - inset, t + this.squareHeight
                        - inset);
                l += this.squareWidth;
                i++;
            }

            // Reset the left and top offsets after each row is complete
            l = this.marginLeft + this.labelInset;
            t += this.squareHeight;

            // Reset the left board offset to one row back
            i -= 16;
        }
    }

    /**
     * Draws the current state of the board onto the supplied canvas
     * 
     * @param canvas
     *            canvas onto which to draw
     */
    public void draw(Canvas canvas) {
        // Only proceed if the board has not been released.
        synchronized (this.surfaceHolder) {
            if (this.released || canvas == null) {
                // Don't proceed if this instance has been released
                return;
            }

            // Display nothing if we're not ready.
            if (!this.ready) {
                return;
            }

            // Initialize the alternating drawing strategy. Starts with light on
            // the first square.
            boolean dark = false;

            // Flag indicating whether the board theme draws bitmaps
            boolean reusingBitmaps = this.boardTheme.usesBitmaps();

            // Set the starting square beginning with the offset of the board
            int i = 56;

            // Draw a set of rectangles for each row
            for (int y = 0; y < 8; y++) {
                // dark flips once per square and once more at the end of each row. With eight
                // squares per row, a single flip would make every row start with the same colour.
                // The top-left square is always light.
                for (int x = 0; x < 8; x++) {
                    // Get the next square rectangle to draw
                    Rect r = this.squareRects[i];
                    Paint p = null;

                    // Get the appropriate paint drawing mode
                    if (!reusingBitmaps) {
                        p = dark ? this.darkSquarePaint : this.lightSquarePaint;
                    }

                    // Set the drawing strategy for the selected piece if
                    // needed
                    if (i == this.selectedSquare) {
                        // selectedSquare holds a rect index (already mapped for flipping by
                        // setSelectedSquare), so it is compared with i, not with a board index.
                        // The -1 set in initPaints never matches, because i only runs from 0 to
                        // 63.
                        p = this.selectedPaint;
                    }

                    // Draw the board square using the correct theme. The paint
                    // object may be null if the bitmap is to be reused.
                    if (r != null) {
                        // With a bitmap theme, p is null except on the selected square, so only
                        // the bitmap is drawn. On the selected square the selected paint is drawn
                        // over the bitmap.
                        if (reusingBitmaps) {
                            canvas.drawBitmap(dark ? this.boardBitmapDark
                                    : this.boardBitmapLight, r.left, r.top,
                                    null);
                        }
                        if (p != null) {
                            canvas.drawRect(r, p);
                        }
                    }

                    // Display board coordinates if desired
                    if (this.showLabels) {
                        this.drawCoordinates(canvas, y, x, r);
                    }

                    // Get the corresponding threat value. The threat might be a
                    // null value indicating no threat.
                    int ti = !this.flipped ? ((y * 8) + x)
                            : (63 - ((y * 8) + x));
                    // threats is read in screen order. When not flipped, threats[0] lands on the
                    // top-left square and threats[63] on the bottom-right. When flipped, the order
                    // is reversed (ti = 63 - (y * 8 + x)). A null entry draws nothing. Positive
                    // values draw red, negative values green and zero yellow.
                    Integer t = this.threats[ti];
                    if (t != null) {
                        // Create a new color rectangle based on the type of
                        // threat
                        Paint tmp = t > 0 ? this.redPaint
                                : (t < 0 ? this.greenPaint : this.yellowPaint);
                        canvas.drawRect(this.insetRects[i], tmp);
                    }

                    // Alternate the drawing strategy
                    dark = !dark;

                    // Grab the next square in the sequence
                    i = i + 1;
                }

                // Alternate the drawing strategy to preserve the chess board
                // layout
                dark = !dark;

                // Move the start square to one row below since we
                // decrement the starting position for each row
                // instead of incrementing.
                i = i - 16;
            }

            // Draw the square corresponding to the drag position
            if (this.dragHighlight) {
                // Build column rectangle coordinates
                int dw = this.squareWidth / 8;
                // Each band is 2 * (square / 8) wide, a quarter of a square. For example, 80 px
                // squares give dw = 10 and a 20 px band.
                int dh = this.squareHeight / 8;
                int sx = this.getBoardLeft() + this.dragX;
                int sy = this.getBoardTop() + this.dragY;
                this.dragColumnRect.set(sx - dw, this.getBoardTop(),
                        sx + dw, this.getBoardBottom());
                this.dragRowRect.set(this.getBoardLeft(), sy - dh,
                        this.getBoardRight(), sy + dh);
                canvas.drawRect(this.dragColumnRect, this.dragPaint);
                canvas.drawRect(this.dragRowRect, this.dragPaint);
            }

            // If desired, draw the overlay squares
            if (this.lastMoveOverlay != null) {
                this.lastMoveOverlay.drawBorders(canvas);
            }
            if (this.nextMoveOverlay != null) {
                this.nextMoveOverlay.drawBorders(canvas);
            }
            if (this.hintOverlay != null) {
                this.hintOverlay.drawBorders(canvas);
            }

            // Draw the moving pieces in synchronized fashion
            synchronized (this.piecesLock) {
                // Pieces are drawn after the square fills, threats, drag bands and overlay
                // borders, and before every arrow and target. Arrows and markers therefore always
                // appear on top of pieces, and overlay borders beneath them.
                if (this.pieces != null) {
                    for (MovingPiece p : this.pieces) {
                        p.draw(canvas, this.pieceTheme);
                    }
                }
            }

            // Draw the analysis arrows
            for (Highlight a : this.analysisCells) {
                a.drawArrow(canvas);
            }

            // Draw the thinking cells
            for (Highlight a : this.thinkingCells) {
                a.drawArrow(canvas);
            }

            // Draw the opening book arrows
            for (Highlight a : this.bookCells) {
                a.drawArrow(canvas);
            }

            // If desired, draw the overlay squares
            if (this.lastMoveOverlay != null) {
                this.lastMoveOverlay.drawArrow(canvas);
            }
            if (this.nextMoveOverlay != null) {
                this.nextMoveOverlay.drawArrow(canvas);
            }
            if (this.hintOverlay != null) {
                this.hintOverlay.drawArrow(canvas);
            }

            synchronized (this.targetsLock) {
                if (this.targets != null) {
                    for (MarkerAnimation t : this.targets) {
                        t.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Draws board coordinates for the current square
     * 
     * @param canvas
     *            the canvas to draw onto
     * @param y
     *            the current row
     * @param x
     *            the current column
     * @param r
     *            the rectangle for the current square
     */
    private void drawCoordinates(Canvas canvas, int y, int x, Rect r) {
        // Draw labels when the board is not flipped
        if (!this.flipped) {
            // Get the row of the label
            int ry = 7 - y;
            if (x == 0) {
                canvas.drawText(rankLabels[ry], r.left, (int)(r.top - this.leftLabelPaint.ascent()),
                        this.leftLabelPaint);
            }
            if (ry == 0) {
                canvas.drawText(fileLabels[x], r.right, r.bottom,
                        this.rightLabelPaint);
            }
        }
        else {
            int rx = 7 - x;
            if (rx == 7) {
                canvas.drawText(rankLabels[y], r.left, (int)(r.top - this.leftLabelPaint.ascent()),
                        this.leftLabelPaint);
            }
            if (y == 7) {
                canvas.drawText(fileLabels[rx], r.right, r.bottom,
                        this.rightLabelPaint);
            }
        }
    }

    /**
     * Calculates the left board coordinate.
     * 
     * @return the left coordinate of the board
     */
    public int getBoardLeft() {
        return this.marginLeft + this.labelInset;
    }

    /**
     * Calculates the top board coordinate.
     * 
     * @return the top coordinate of the board
     */
    public int getBoardTop() {
        // The label inset is added on top only in landscape. On the left it is always added.
        return this.marginTop
                + (this.orientation == BoardOrientation.LANDSCAPE ? this.labelInset
                        : 0);
    }

    /**
     * Calculates the right board coordinate.
     * 
     * @return the right coordinate of the board
     */
    public int getBoardRight() {
        // Right and bottom edges assume exactly eight squares of the current size from the
        // top-left corner.
        return this.getBoardLeft() + (this.squareWidth * 8);
    }

    /**
     * Calculates the bottom board coordinate.
     * 
     * @return the bottom coordinate of the board
     */
    public int getBoardBottom() {
        return this.getBoardTop() + (this.squareHeight * 8);
    }

    /**
     * Returns the calculated square width for the board
     * 
     * @return the calculated square width for the board
     */
    public int getSquareWidth() {
        return this.squareWidth;
    }

    /**
     * Returns the calculated square height for the board
     * 
     * @return the calculated square height for the board
     */
    public int getSquareHeight() {
        return this.squareHeight;
    }

    /**
     * Gets the currently cached bitmap for the given piece type.
     * 
     * @param p
     *            the piece whose bitmap should be returned
     * @return a bitmap corresponding to the input piece type
     */
    public Bitmap getPieceBitmap(Piece p) {

        synchronized (this.surfaceHolder) {
            // Only valid after loadPieceBitmaps has run for the current square width, since the
            // array is looked up by that width.
            return this.pieceBitmaps.get(this.getSquareWidth())[p.getCode()];
        }
    }

    /**
     * Gets the x-y origin coordinates of the given square.
     * 
     * @param index
     *            board index of the square
     * @return (x, y) coordinates corresponding to the upper-left corner of the
     *         square
     */
    public Vector2 getSquareOrigin(int index) {
        // Flipping maps index k to 63 - k, the same mapping setSelectedSquare applies.
        if (this.flipped) {
            index = 63 - index;
        }

        // Calculate the offset of the selected piece
        int px = index % 8;
        // Index 0 is the bottom-left square when not flipped and the top-right when flipped. For
        // example, with marginLeft 10, labelInset 20 and 50 px squares, index 9 unflipped gives px
        // 1, py 6, x = 80 and y = marginTop (+20 in landscape) + 300.
        int py = 7 - (index / 8);

        // The top label inset only applies in landscape mode.
        int bt = this.orientation == BoardOrientation.LANDSCAPE ? this.labelInset
                : 0;

        // The left label inset always applies. The top one (bt) applies only in landscape,
        // matching getBoardLeft/getBoardTop.
        return new Vector2(this.marginLeft + this.labelInset + (px * this.squareWidth),
                this.marginTop + bt + (py * this.squareHeight));
    }

    /**
     * Updates the rendering progress of the board.
     * 
     * @param progress
     *            a value between 0 and 1 indicating the amount of forward
     *            progress to apply to all animated components.
     */
    public void setProgress(float progress) {
        // Only progress the board if it hasn't been released.
        if (!this.released) {
            // Update the position of animated components while the board is
            // locked
            synchronized (this.surfaceHolder) {
                // Set the animation progress for all moving pieces
                synchronized (this.piecesLock) {
                    // progress is applied to every piece and target in the same locked pass, so a
                    // draw never sees some advanced and others not.
                    if (this.pieces != null) {
                        for (MovingPiece p : this.pieces) {
                            p.update(progress);
                        }
                    }
                }

                // Set the animation progress for all targets
                synchronized (this.targetsLock) {
                    if (this.targets != null) {
                        for (MarkerAnimation t : this.targets) {
                            t.update(progress);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears all board pieces and creates new pieces from the game board.
     */
    public void rebuildPieces() {
        // Request a UI refresh
        this.requestRedraw();

        // Perform all updates in a synchronized block
        synchronized (this.surfaceHolder) {
            // Synchronize on the pieces array when clearing and rebuilding
            synchronized (this.piecesLock) {
                // Rebuild piece array if one exists
                if (this.pieces != null) {
                    // Once release() has set pieces to null, rebuilding does nothing.
                    this.pieces.clear();
                    // Create new moving pieces for each piece on the game board
                    if (this.board != null) {
                        // The game board is locked last, inside the surface and pieces locks, so
                        // its squares cannot change while they are copied.
                        synchronized (this.board) {
                            for (int i = 0; i < 64; i++) {
                                if (this.board.getPiece(i) != Piece.NONE) {
                                    // One moving piece is created for each occupied index 0..63.
                                    // Empty squares (Piece.NONE) get none.
                                    this.pieces.add(new MovingPiece(this,
                                            this.game, this.board.getPiece(i),
                                            i));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the set of moving pieces corresponding to the given visual state
     * 
     * @param p
     *            the piece type to search for
     * @param i
     *            the board index to search for
     * @return the matching moving piece, or null if the piece could not be
     *         found
     */
    private MovingPiece findPiece(Piece p, int i) {
        // Loop through each piece in the list and compare state
        synchronized (this.piecesLock) {
            // Java monitors are re-entrant, so this can be called while the caller already holds
            // piecesLock, as REMOVE_PIECE does.
            if (this.pieces != null) {
                for (MovingPiece mp : this.pieces) {
                    // Pieces are matched by both type and current index. If two entries match, the
                    // first one in list order is returned.
                    if (mp.getPiece() == p && mp.getIndex() == i) {
                        return mp;
                    }
                }
            }
        }

        // Return null if no match was found
        return null;
    }

    /**
     * Applies the set of changes to the current board.
     * 
     * @param changes
     *            the changes to apply to the current board
     */
    public void applyChanges(List<BoardChange> changes) {
        // Request a UI refresh
        this.requestRedraw();

        // Apply changes in a synchronized block
        synchronized (this.surfaceHolder) {
            // Iterate over the list of changes and apply individually
            for (BoardChange c : changes) {
                // Perform an action based on the BoardChangeType
                switch (c.getType()) {

                // Add a new piece to the board at the 'to' square using the
                // 'toPiece' type
                    case ADD_PIECE:
                        // New pieces are added only while the list exists; after release()
                        // ADD_PIECE changes are ignored.
                        synchronized (this.piecesLock) {
                            if (this.pieces != null) {
                                this.pieces.add(new MovingPiece(this,
                                        this.game, c.getToPiece(), c.getTo()));
                            }
                        }
                        break;

                    // The piece is looked up by its toPiece type at the from square. If it is
                    // missing, all pieces are rebuilt from the game board and the remaining
                    // changes in the list are still applied.
                    case MOVE_PIECE:
                        // Find the piece in the current moving piece state
                        MovingPiece mp = this.findPiece(c.getToPiece(),
                                c.getFrom());

                        // If the piece can't be found, log the error and
                        // rebuild the board state
                        if (mp == null) {
                            Log.e(tag,
                                    "Unable to find piece " + c.getToPiece()
                                            + " at index " + c.getFrom());
                            this.rebuildPieces();
                        }
                        else {
                            // Start a move animation
                            mp.startMove(c.getTo());
                        }
                        break;

                    // Remove the piece at the 'from' square of the 'fromPiece'
                    // type
                    case REMOVE_PIECE:
                        synchronized (this.piecesLock) {
                            if (this.pieces != null) {
                                // If no piece matches, findPiece returns null and this removes
                                // nothing, since the list never contains null.
                                this.pieces
                                        .remove(this.findPiece(c.getFromPiece(),
                                                c.getFrom()));
                            }
                        }
                        break;
                    // Looks up the piece by its fromPiece type at the from square, then gives it
                    // the new type and moves it to the to square.
                    case CHANGE_PIECE:
                        // Find the piece in the current moving piece state and
                        // change it to the 'toPiece' type at the 'to' square
                        MovingPiece cp = this.findPiece(c.getFromPiece(),
                                c.getFrom());
                        if (cp == null) {
                            Log.e(tag,
                                    "Unable to find piece " + c.getFromPiece()
                                            + " at index " + c.getFrom());
                            this.rebuildPieces();
                        }
                        else {
                            cp.setPieceAndMove(c.getToPiece(), c.getTo());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sets the currently selected square, so the piece can be highlighted and
     * the piece at that square can be dragged
     * 
     * @param index
     *            board index to highlight and use for drag operations. Set to -1
     *            to disable square selection
     */
    public void setSelectedSquare(int index) {
        // Request a UI refresh
        this.requestRedraw();

        // Set the selected square within a synchronized block
        synchronized (this.surfaceHolder) {
            // Update the selected square index
            this.selectedSquare = this.flipped ? (63 - index) : index;
        }
    }

    /**
     * Updates the flipped state of the board
     * 
     * @param flipped
     *            true if the board is flipped, false otherwise
     */
    public void setFlipped(boolean flipped) {
        // Request a UI refresh
        this.requestRedraw();

        // The redraw above is requested before the change. draw() holds the same surface lock, so
        // a draw triggered by that request cannot observe the change half done.
        synchronized (this.surfaceHolder) {
            // Pieces are rebuilt only when the orientation actually changes, so every piece is
            // placed again under the new orientation.
            if (this.flipped != flipped) {
                this.flipped = flipped;
                this.rebuildPieces();
            }
        }
    }

    /**
     * Sets the current board annotations (targets)
     * 
     * @param targets
     *            set of annotated squares
     */
    public void setTargets(Iterable<SquareAnnotation> targets) {
        // Request a UI refresh
        this.requestRedraw();

        // Update target states within a synchronized block
        synchronized (this.surfaceHolder) {
            try {
                // Synchronize on the targets array
                synchronized (this.targetsLock) {
                    // Update target states
                    if (this.targets != null) {
                        // The old targets are always cleared. A null argument leaves the board
                        // with no targets.
                        this.targets.clear();
                        if (targets != null) {
                            for (SquareAnnotation t : targets) {
                                this.targets.add(new MarkerAnimation(this,
                                        this.game, t));
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag, "Unable to update targets", e);
            }
        }
    }

    /**
     * Sets the destination of the last move
     * 
     * @param move
     *            the last move, or null to clear the overlay
     * @param style
     *            the style of highlight to use
     */
    public void setLastMove(FromToPair move, HighlightStyle style) {
        // Request a UI refresh
        this.requestRedraw();

        // Update last move overlay in a synchronized block
        synchronized (this.surfaceHolder) {
            try {
                // The highlight captures the current origin, square size and flipped state when it
                // is built. A null move clears the overlay.
                this.lastMoveOverlay = move != null ? new MoveHighlight(
                        this.context, style, this.getBoardLeft(),
                        this.getBoardTop(), this.squareWidth,
                        this.squareHeight, this.flipped, move) : null;
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag, "Unable to update last moves", e);
            }
        }
    }

    /**
     * Sets the destination of the next move under consideration
     * 
     * @param move
     *            the next move under consideration, or null to clear the
     *            overlay
     * @param style
     *            the style of highlight to use
     */
    public void setNextMove(FromToPair move, HighlightStyle style) {
        // Request a UI refresh
        this.requestRedraw();

        // Update next move overlay in a synchronized block
        synchronized (this.surfaceHolder) {
            try {
                this.nextMoveOverlay = move != null ? new PreviewHighlight(
                        this.context, style, this.getBoardLeft(),
                        this.getBoardTop(), this.squareWidth,
                        this.squareHeight, this.flipped, move) : null;
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag, "Unable to update next moves", e);
            }
        }
    }

    /**
     * Sets the destination of a hint
     * 
     * @param hint
     *            the source/destination coordinates of the hint to include
     * @param mode
     *            MatchMode indicating the corresponding match strategy
     * @param style
     *            the style of highlight to use
     */
    public void setHint(FromToPair hint, MatchMode mode, HighlightStyle style) {
        // Request a UI refresh
        this.requestRedraw();

        // Update hint overlay in a synchronized block
        synchronized (this.surfaceHolder) {
            try {
                this.hintOverlay = hint != null ? new HintHighlight(
                        this.context, style, this.getBoardLeft(),
                        this.getBoardTop(), this.squareWidth,
                        this.squareHeight, this.flipped, hint, mode) : null;
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag, "Unable to update hint cells", e);
            }
        }
    }

    /**
     * Sets the array of threats for squares (board indexes)
     * 
     * @param threats
     *            array of threats for the current position
     */
    public void setThreats(Integer[] threats) {
        // Request a UI refresh
        this.requestRedraw();

        // Update threatened squares
        synchronized (this.surfaceHolder) {
            // A null argument keeps the previous threats.
            if (threats != null) {
                try {
                    for (int i = 0; i < 64; i++) {
                        // Entries are copied into this renderer's own 64-slot array. An input
                        // shorter than 64 throws part-way, leaving the earlier slots already
                        // overwritten, and the error is only logged.
                        this.threats[i] = threats[i];
                    }
                }
                catch (Exception e) {
                    // Log the error
                    AnalyticsTracker.logError(tag,
                            "Unable to update threatened cells", e);
                }
            }
        }
    }

    /**
     * Sets the set of indexes used by analysis arrows
     * 
     * @param cells
     *            an array containing all of the squares that currently have
     *            analysis arrows
     */
    public void setAnalysisCells(Iterable<Arrow> cells) {

        // Request a UI refresh.
        this.requestRedraw();

        // Update all fields while in a synchronized block
        synchronized (this.surfaceHolder) {
            // The list is cleared first, so a null argument removes all analysis arrows. If
            // building one arrow throws, the arrows added before it stay.
            try {
                // Clear the analysis array
                this.analysisCells.clear();

                // Populate analysis arrows
                if (cells != null) {
                    for (Arrow a : cells) {
                        // Each arrow is built with the geometry and flipped state current at this
                        // moment.
                        this.analysisCells.add(new ColorHighlight(this.context,
                                a.getStyle(), this.getBoardLeft(),
                                this.getBoardTop(), this.squareWidth,
                                this.squareHeight, this.flipped, a.getFrom(),
                                a.getIndex()));
                    }
                }
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag,
                        "Unable to update analysis cells", e);
            }
        }
    }

    /**
     * Sets the set of indexes used by thinking arrows
     * 
     * @param cells
     *            an array containing all of the squares that currently have
     *            thinking arrows
     */
    public void setThinkingCells(Iterable<Arrow> cells) {

        // Request a UI refresh.
        this.requestRedraw();

        // Update all fields while in a synchronized block
        synchronized (this.surfaceHolder) {
            try {
                // Clear the thinking array
                this.thinkingCells.clear();

                // Populate thinking cell indexes
                if (cells != null) {
                    for (Arrow a : cells) {
                        this.thinkingCells.add(new ColorHighlight(this.context,
                                a.getStyle(), this.getBoardLeft(),
                                this.getBoardTop(), this.squareWidth,
                                this.squareHeight, this.flipped, a.getFrom(),
                                a.getIndex()));
                    }
                }
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag,
                        "Unable to update thinking cells", e);
            }
        }
    }

    /**
     * Sets the set of indexes used by opening book arrows
     * 
     * @param cells
     *            an array containing all of the squares that currently have
     *            book arrows
     */
    public void setBookCells(Iterable<Arrow> cells) {

        // Request a UI refresh.
        this.requestRedraw();

        // Update all fields while in a synchronized block
        synchronized (this.surfaceHolder) {
            try {
                // Clear the book array
                this.bookCells.clear();

                // Populate book cell indexes
                if (cells != null) {
                    for (Arrow a : cells) {
                        this.bookCells.add(new ColorHighlight(this.context,
                                a.getStyle(), this.getBoardLeft(),
                                this.getBoardTop(), this.squareWidth,
                                this.squareHeight, this.flipped, a.getFrom(),
                                a.getIndex()));
                    }
                }
            }
            catch (Exception e) {
                // Log the error
                AnalyticsTracker.logError(tag, "Unable to update opening-book cells", e);
            }
        }
    }

    /**
     * Updates the enabled state of drag operations. If enabled, board drawing
     * may include drag rectangles at the touch position
     * 
     * @param enabled
     *            true to enable drag mode
     */
    public void setDragEnabled(boolean enabled) {
        // Request a UI refresh
        this.requestRedraw();

        // Disabling drag does not clear dragHighlight here; the next touch or setDragHighlight
        // call does.
        synchronized (this.surfaceHolder) {
            this.dragEnabled = enabled;
        }
    }

    /**
     * Save the internal state of the board.
     * 
     * @return a Bundle containing all state needed to restore the current board
     *         from cached data.
     */
    public Bundle saveState() {
        synchronized (this.surfaceHolder) {
            // Save game state to the supplied bundle for recovery. Save moving
            // pieces and targets while synchronizing those collections.
            Bundle b = new Bundle();
            synchronized (this.piecesLock) {
                // Pieces
                b.putInt("pieceCount", this.pieces != null ? this.pieces.size()
                        : 0);
                if (this.pieces != null) {
                    int i = 0;
                    for (MovingPiece p : this.pieces) {
                        b.putBundle("piece" + i, p.saveState());
                        i++;
                    }
                }
            }

            synchronized (this.targetsLock) {
                // Targets
                b.putInt("targetCount",
                        this.targets != null ? this.targets.size() : 0);
                if (this.targets != null) {
                    int i = 0;
                    for (MarkerAnimation t : this.targets) {
                        b.putBundle("target" + i, t.saveState());
                        i++;
                    }
                }
            }

            // Selected cell, last move, next move, and hint arrows
            b.putInt("selectedCell", this.selectedSquare);
            if (this.lastMoveOverlay != null) {
                b.putBundle("lastMoveArrow", this.lastMoveOverlay.toBundle());
            }
            if (this.nextMoveOverlay != null) {
                b.putBundle("nextMoveArrow", this.nextMoveOverlay.toBundle());
            }
            if (this.hintOverlay != null) {
                b.putBundle("hintArrow", this.hintOverlay.toBundle());
            }

            // Flipped state
            b.putBoolean("flipped", this.flipped);
            return b;
        }
    }

    /**
     * Sets the enabled state of the dragging square indicator
     * 
     * @param enabled
     *            true to enable indicator rectangles
     */
    public void setDragHighlight(boolean enabled) {
        this.requestRedraw();
        // The drag bands only show while drag operations are enabled, whatever the caller asks
        // for.
        this.dragHighlight = this.dragEnabled && enabled;
    }

    /**
     * Handles user touches for the board
     * 
     * @param x
     *            x-coordinate of the touch
     * @param y
     *            y-coordinate of the touch
     * @param isMove
     *            true if the touch is a move. Otherwise the touch is only
     *            handled when the drag indicator preference is set.
     * @return true if the touch fell within the bounds of the board
     */
    public boolean handleTouch(int x, int y, boolean isMove) {
        // Request a UI refresh
        this.requestRedraw();

        // Read whether the drag indicator preference is set
        boolean dragEnabled = PrefsHelper.getBoolean2(this.context, R.string.pref_board_drag_indicator, false);

        // In handling user inputs, we calculate the i,j board coordinates in
        // case drag inputs are enabled.
        int i = 0;
        // A non-move touch is only handled when the drag indicator preference is set. The local
        // dragEnabled read from preferences is separate from the field of the same name.
        int j = 0;

        // Check if the user is in drag mode
        if (this.dragEnabled && x >= this.getBoardLeft() && x < this.getBoardRight()
                && y >= this.getBoardTop() && y < this.getBoardBottom()
                && (isMove || dragEnabled)) {
            // Update the drag rectangle coordinates
            this.dragX = x - this.getBoardLeft();
            // Stored relative to the board's left and top edges. Because of the bounds check
            // above, both values lie between 0 and eight squares minus one pixel.
            this.dragY = y - this.getBoardTop();

            // Calculate the i,j coordinates for the drag location
            i = this.dragX / this.squareWidth;
            // Integer division gives the column and row on screen. For example, board left 20, 60
            // px squares and a touch at x = 150 give dragX 130 and i = 2.
            j = this.dragY / this.squareHeight;

            // Handle touches that occurred wrt the game area. Check to ensure
            // that the touch occurs in bounds
            if (i < 0 || i >= 8 || j < 0 || j >= 8) {
                // Drag is out of bounds, need to disable drag rectangles
                this.setDragHighlight(false);
                // Also clears the drag bands when the touch falls outside the board.
                return false;
            }
            else {
                // Convert the i,j touch coordinates to a board index. The
                // row increases as the touch goes down, so j is mapped by
                // (7 - j). Columns go 0-7 from left to right, so no mapping
                // is needed for i.
                int idx = ((7 - j) * 8) + i;
                // Screen row 0 is the top rank, so a touch in the top-left square gives idx 56.
                // When flipped, the reported index is 63 - idx, which is 7 for that same square.
                this.notifyClick(isMove, this.flipped ? 63 - idx : idx);

                // Dragging is enabled in-bounds, so we should mark all of the
                // drag rectangles.
                this.setDragHighlight(true);
                // Returns true only when a touch on the board was reported to the listener.
                return true;
            }
        }
        else {
            // Touch is out of bounds, need to disable drag rectangles
            this.setDragHighlight(false);
            return false;
        }
    }

    /**
     * Sets the current board listener.
     * 
     * @param listener
     *            the listener to use
     */
    public void setBoardListener(BoardListener listener) {
        // Assigning the same listener again is a no-op; null detaches the current listener.
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    /**
     * Reloads all preferences that affect board rendering
     */
    public void reloadPreferences() {

        // Ensure all cached preferences are reloaded in a synchronized block
        synchronized (this.surfaceHolder) {
            // Called from initPaints before any layout, when the square width is still 0. The
            // width checks below skip bitmap loading in that case, leaving it to setBoardLayout.
            ColorScheme scheme = ColorSchemePreference.loadSelectedScheme(this.context,
                    R.string.pref_board_color_scheme);
            this.showLabels = PrefsHelper.getBoolean2(this.context,
                    R.string.pref_board_show_labels, false);
            // Square colours come from the selected colour scheme. They only affect themes that do
            // not draw bitmaps.
            this.darkSquarePaint.setColor(scheme.getSecondaryColor());
            this.lightSquarePaint.setColor(scheme.getPrimaryColor());

            // Read preferences for the new theme settings and size
            BoardTheme boardSettings = this.readBoardTheme();
            PieceTheme pieceSettings = this.readPieceTheme();

            // Check to see if the board theme has changed. If so, update the
            // theme.
            if (boardSettings != this.boardTheme) {
                this.boardTheme = boardSettings;

                // Reload the appropriate bitmaps
                if (this.getSquareWidth() > 0) {
                    // Both bitmaps are cleared so loadBoardBitmaps reloads them even though the
                    // square width has not changed, since its cache is keyed on width alone.
                    this.boardBitmapLight = null;
                    this.boardBitmapDark = null;
                    this.loadBoardBitmaps();
                }
            }

            // Check to see if the piece theme has changed. If so, reload the
            // bitmaps.
            if (pieceSettings != this.pieceTheme) {
                this.pieceTheme = pieceSettings;

                // Reload the appropriate bitmaps
                if (this.getSquareWidth() > 0) {
                    // The piece cache is keyed by width only, so it must be emptied when the theme
                    // changes or the old theme's bitmaps would be reused.
                    this.pieceBitmaps.clear();
                    this.loadPieceBitmaps();
                }
            }
        }
    }

    /**
     * Reads the piece theme from preferences
     * 
     * @return piece theme described in settings
     */
    private PieceTheme readPieceTheme() {
        // Falls back to WOOD_01 when the stored name matches no PieceTheme constant, instead of
        // throwing as setBoardLayout does.
        PieceTheme pieceTheme = PieceTheme.WOOD_01;
        try {
            pieceTheme = PieceTheme.valueOf(PrefsHelper.getString2(this.context,
                    R.string.pref_board_piece_theme, "ALPHA_EAD_01"));
        }
        catch (Exception e) {
            // The stored value is read again here only so it can be logged.
            Log.w(tag, "Unable to parse preferred piece theme: " +
                    PrefsHelper.getString2(this.context, R.string.pref_board_piece_theme, "WOOD_01"));
        }
        return pieceTheme;
    }

    /**
     * Reads the board theme from preferences
     * 
     * @return board theme described in settings
     */
    private BoardTheme readBoardTheme() {
        BoardTheme s = BoardTheme.WOOD_01;
        try {
            s = BoardTheme.valueOf(PrefsHelper.getString2(this.context,
                    R.string.pref_board_theme, "COLORMAP"));
        }
        catch (Exception e) {
            Log.w(tag, "Unable to parse preferred board theme: " +
                    PrefsHelper.getString2(this.context, R.string.pref_board_theme, "WOOD_01"));
        }
        return s;
    }

    /**
     * Releases resources used by the board and disposes all references to
     * animation objects. MUST be called before the board is released to ensure
     * changes to the board state aren't processed after the board has been
     * released.
     */
    public void release() {
        /*
         * Clear all reference objects. This renderer is about to be released,
         * and the GC can clean up all application references.
         */
        synchronized (this.surfaceHolder) {
            // Detach from the current board
            if (this.board != null) {
                // Detaching first means no new events are posted for this renderer. Events already
                // queued find board null in onEvent and are dropped.
                this.board.removeListener(this);
            }
            this.board = null;

            synchronized (this.piecesLock) {
                if (this.pieces != null) {
                    for (MovingPiece p : this.pieces) {
                        // Each piece is released before the list is cleared and set to null. From
                        // then on every pieces != null check skips its work.
                        p.release();
                    }
                    this.pieces.clear();
                    this.pieces = null;
                }
            }

            synchronized (this.targetsLock) {
                if (this.targets != null) {
                    for (MarkerAnimation t : this.targets) {
                        t.dispose();
                    }
                    this.targets.clear();
                    this.targets = null;
                }
            }

            // Every cached width's bitmaps are recycled, not just the current one. Unfilled slots,
            // such as the NONE slot, are skipped.
            for (int i = 0; i < this.pieceBitmaps.size(); i++) {
                for (Bitmap b : this.pieceBitmaps.valueAt(i)) {
                    if (b != null) {
                        b.recycle();
                    }
                }
            }
            // Any later loadPieceBitmaps or getPieceBitmap call would dereference this null cache.
            this.pieceBitmaps = null;

            // Clear bitmaps
            if (this.boardBitmapLight != null) {
                this.boardBitmapLight.recycle();
                this.boardBitmapLight = null;
            }
            if (this.boardBitmapDark != null) {
                this.boardBitmapDark.recycle();
                this.boardBitmapDark = null;
            }
        }
        // Set after the lock is released. draw() and setProgress() check this flag before drawing
        // or animating.
        this.released = true;
    }
}
