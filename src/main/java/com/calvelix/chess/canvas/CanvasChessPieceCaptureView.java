/*
 * Draws one strip of small piece images: white pieces run in from the left edge and black pieces
 * in from the right, each in a square cell pieceSize pixels wide. setPieces copies both lists and
 * invalidates. onMeasure sizes the strip from the combined count, and onDraw looks up each piece's
 * drawable by its code. getState exports the codes as two int arrays in a Bundle.
 */
package com.calvelix.chess.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.calvelix.chess.R;
import com.calvelix.chess.game.Piece;

import java.util.ArrayList;
import java.util.List;

public class CanvasChessPieceCaptureView extends View {
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();
    /**
     * Indexed by Piece.getCode(), so codes must be below 13. drawPieces calls setBounds on the
     * slot without a check, so only pieces whose drawable was loaded may be passed in.
     */
    private final Drawable[] pieceDrawables = new Drawable[13];
    /**
     * Private copies filled by setPieces, kept in insertion order, which is also the drawing order
     * from each side's edge.
     */
    private final List<Piece> whitePieces = new ArrayList<>();
    private final List<Piece> blackPieces = new ArrayList<>();
    /**
     * Edge length of one piece cell in pixels, truncated to int wherever it drives layout.
     */
    private float pieceSize;

    public CanvasChessPieceCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The resource dimension is only the fallback for when neither the layout attributes nor
        // the default style set pieceSize.
        float defaultPieceSize = getResources().getDimension(
            R.dimen.default_canvas_chess_piece_capture_view_piecesize);
        TypedArray pcArray = context
            .obtainStyledAttributes(attrs, R.styleable.CanvasChessPieceCaptureView, defStyleAttr,
                R.style.AppTheme_CanvasChessPieceCaptureView);
        pieceSize =
            pcArray.getDimension(R.styleable.CanvasChessPieceCaptureView_pieceSize, defaultPieceSize);
        // A TypedArray must be recycled after reading; the value already read stays valid.
        pcArray.recycle();

        loadDrawables(context);
    }

    public CanvasChessPieceCaptureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadDrawables(Context context) {
        Resources resources = context.getResources();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);

        // When shown in a layout design tool, no drawable is loaded and every slot stays null.
        if (!isInEditMode()) {
            pieceDrawables[Piece.WHITE_PAWN.getCode()] =
                resources.getDrawable(R.drawable.small_wp);
            pieceDrawables[Piece.WHITE_KNIGHT.getCode()] =
                resources.getDrawable(R.drawable.small_wn);
            pieceDrawables[Piece.WHITE_BISHOP.getCode()] =
                resources.getDrawable(R.drawable.small_wb);
            pieceDrawables[Piece.WHITE_ROOK.getCode()] =
                resources.getDrawable(R.drawable.small_wr);
            pieceDrawables[Piece.WHITE_QUEEN.getCode()] =
                resources.getDrawable(R.drawable.small_wq);
            pieceDrawables[Piece.WHITE_KING.getCode()] =
                resources.getDrawable(R.drawable.small_wk);
            pieceDrawables[Piece.BLACK_PAWN.getCode()] =
                resources.getDrawable(R.drawable.small_bp);
            pieceDrawables[Piece.BLACK_KNIGHT.getCode()] =
                resources.getDrawable(R.drawable.small_bn);
            pieceDrawables[Piece.BLACK_BISHOP.getCode()] =
                resources.getDrawable(R.drawable.small_bb);
            pieceDrawables[Piece.BLACK_ROOK.getCode()] =
                resources.getDrawable(R.drawable.small_br);
            pieceDrawables[Piece.BLACK_QUEEN.getCode()] =
                resources.getDrawable(R.drawable.small_bq);
            pieceDrawables[Piece.BLACK_KING.getCode()] =
                resources.getDrawable(R.drawable.small_bk);
        }
    }

    /**
     * Draws the chess pieces
     *
     * @param canvas The canvas instance
     */
    private void drawPieces(Canvas canvas) {
        final int pieceSizeInt = (int) pieceSize;

        int i = 0;
        int width = canvas.getWidth();

        for (Piece piece : whitePieces) {
            // White cell i spans x from i*size to (i+1)*size; with size 24, the third piece (i =
            // 2) covers 48 to 72.
            Rect bounds = new Rect(i * pieceSizeInt, 0, (i + 1) * pieceSizeInt, pieceSizeInt);
            Drawable drawable = pieceDrawables[piece.getCode()];
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            i++;
        }

        i = 0;
        for (Piece piece : blackPieces) {
            // Black cells count leftward from the canvas's right edge. With width 300 and size 24,
            // i = 0 covers 276 to 300 and i = 1 covers 252 to 276. If both lists are long, the two
            // runs overlap in the middle.
            Rect bounds = new Rect(width - (i + 1) * pieceSizeInt, 0, width - i * pieceSizeInt,
                pieceSizeInt);
            Drawable drawable = pieceDrawables[piece.getCode()];
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            i++;
        }
    }

    /**
     * The drawing logic
     *
     * @param canvas The canvas instance
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPieces(canvas);
    }

    /**
     * Determines the drawing area dimensions for this view
     *
     * @param widthMeasureSpec  The widthMeasureSpec as determined by the layout parameters
     * @param heightMeasureSpec The heightMeasureSpec as determined by the layout parameters
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int pieceSizeInt = (int) pieceSize;
        // The natural size is one row wide enough for every piece side by side: 3 white and 2
        // black at size 24 want 120 by 24.
        int preferredWidth = (whitePieces.size() + blackPieces.size()) * pieceSizeInt;
        int preferredHeight = pieceSizeInt;

        // Obtain the agreed upon dimensions
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                preferredWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST keeps the natural width unless the parent offers less; UNSPECIFIED
                // leaves it unchanged.
                preferredWidth = Math.min(preferredWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                preferredHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                preferredHeight = Math.min(preferredHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }

        setMeasuredDimension(preferredWidth, preferredHeight);
    }

    /**
     * Called when the size of this view changes
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Both lists are replaced, not appended to, and a null argument leaves that side empty. Only
     * invalidate is called, not requestLayout, so the measured width reflects the earlier piece
     * count until another layout pass runs.
     */
    public void setPieces(Iterable<Piece> whitePieces, Iterable<Piece> blackPieces) {
        this.whitePieces.clear();

        if (whitePieces != null) {
            for (Piece piece : whitePieces) {
                this.whitePieces.add(piece);
            }
        }

        this.blackPieces.clear();

        if (blackPieces != null) {
            for (Piece piece : blackPieces) {
                this.blackPieces.add(piece);
            }
        }

        invalidate();
    }

    /**
     * @return The bundle containing this view information
     */
    public Bundle getState() {
        // Stores piece codes rather than Piece objects under the keys whitePiecesAhead and
        // blackPiecesAhead, keeping each list's order.
        Bundle bundle = new Bundle();
        int[] wpa = new int[whitePieces.size()];
        int[] bpa = new int[blackPieces.size()];

        for (int i = 0; i < whitePieces.size(); i++) {
            wpa[i] = whitePieces.get(i).getCode();
        }

        for (int i = 0; i < blackPieces.size(); i++) {
            bpa[i] = blackPieces.get(i).getCode();
        }

        bundle.putIntArray("whitePiecesAhead", wpa);
        bundle.putIntArray("blackPiecesAhead", bpa);

        return bundle;
    }
}
