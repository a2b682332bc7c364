package com.calvelix.chess.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calvelix.chess.views.ArrowPaths;

/**
 * Gauge arrow whose angle follows the material score.
 */
public class CanvasChessMaterialScoreView extends View {
    public CanvasChessMaterialScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At construction the width and height are still 0; onSizeChanged rebuilds the path at the
        // real size.
        updatePath();
    }

    private float score;
    private float angle = 0;
    private float unit;
    private Path path;
    private Paint paint = new Paint();

    /**
     * Sets the score marker position
     *
     * @param score The position of the score marker
     */
    public void setScore(float score) {
        this.score = score;
        updatePath();
        invalidate();
    }

    /**
     * Updates the path of the displayed arrow
     */
    private void updatePath() {
        // One density-independent pixel expressed in screen pixels.
        unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // One degree per 10 score points, negated and clamped to +/-80, then turned by 180. A
        // score of 300 gives -30 and then 150; a score of 1000 clamps to -80 and then gives 100.
        angle = -score / 10f;
        if (angle < -80f) angle = -80f;
        if (angle > 80f) angle = 80f;
        // offset the angle by 180 degrees
        angle += 180f;

        path = ArrowPaths
            .buildArrowPath(getWidth() / 2, getHeight() - (unit * 1), getHeight() - (1 * unit * 2),
                1 * unit, 8 * unit, angle);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Updates the dimension of the drawing rectangle
     *
     * @param w    The new width of this view.
     * @param h    The new height of this view.
     * @param oldw The old width of this view.
     * @param oldh The old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    /**
     * Draws the arrow, centered on the x-axis
     *
     * @param canvas The canvas instance
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }

}
