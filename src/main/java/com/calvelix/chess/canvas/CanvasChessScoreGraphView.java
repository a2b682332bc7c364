package com.calvelix.chess.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar graph with one bar per score around a horizontal zero line. A tap reports the position
 * chosen to the listener.
 */
public class CanvasChessScoreGraphView extends View {
    private Paint axisPaint = new Paint();
    private Paint guidePaint = new Paint();
    private Paint whiteBarPaint = new Paint();
    private Paint currentBarPaint = new Paint();
    private float[] scores;
    private int scoreCount = 0;
    private int currentPosition = 0;
    private int touchPosition;
    private float unit;
    private float leftMargin;
    private float maxScore;
    private int maxFullScore;
    private float intervalX;
    private float intervalY;
    private Path graphPath = new Path();
    private float currentX;
    private float currentY;
    private CanvasChessScoreGraphViewListener listener;

    public CanvasChessScoreGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        updateLayout();
    }

    /**
     * Sets the listener for this class
     *
     * @param listener The listener interface
     */
    public void setListener(CanvasChessScoreGraphViewListener listener) {
        this.listener = listener;
    }

    /**
     * @param scoreCount The number of scores to display in the graph
     */
    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
        updateLayout();
        invalidate();
    }

    /**
     * @param scores The scores to display in the graph
     */
    public void setScores(float[] scores) {
        this.scores = scores;
        updateLayout();
        invalidate();
    }

    /**
     * @param currentPosition The current position to be highlighted
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        updateLayout();
        invalidate();
    }

    /**
     * Updates the unit and path the draw this view
     */
    private void updateLayout() {
        unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        leftMargin = 16 * unit;
        maxScore = getMaxScore();
        // The vertical range is the ceiling of the largest absolute score, at least 1 and capped
        // at 8. A maximum of 2.3 gives 3, so the height is split into 6 steps.
        maxFullScore = (int) Math.ceil(maxScore);

        if (maxFullScore < 1) {
            maxFullScore = 1;
        }

        if (maxFullScore > 8) {
            maxFullScore = 8;
        }

        axisPaint.setColor(Color.GRAY);
        axisPaint.setStyle(Paint.Style.STROKE);

        guidePaint.setColor(Color.GRAY);
        guidePaint.setStyle(Paint.Style.STROKE);

        whiteBarPaint.setStyle(Paint.Style.FILL);
        currentBarPaint.setStyle(Paint.Style.FILL);

        // With a count of 0 the spacing, guides and shaders keep their previous values.
        if (scoreCount > 0) {
            // 16 dp margin on each side; each bar gets an equal share of what remains.
            intervalX = (getWidth() - 32 * unit) / scoreCount;
            intervalY = (getHeight() - 8 * unit) / (maxFullScore * 2);
            // Right edge of the current bar, hence currentPosition + 1.
            currentX = 16 * unit + ((currentPosition + 1) * intervalX);
            // -1 means no horizontal guide line is drawn.
            currentY = -1;

            if (scores != null && currentPosition < scores.length) {
                // Positive scores rise above the midline; the result is clamped to the view
                // height.
                currentY = getHeight() / 2f - (scores[currentPosition] * intervalY);

                if (currentY < 0) {
                    currentY = 0;
                }

                if (currentY >= getHeight()) {
                    currentY = getHeight();
                }
            }

            // Dash and gap lengths are each 1/17 of the view height.
            guidePaint.setPathEffect(
                new DashPathEffect(new float[] { getHeight() / 17f, getHeight() / 17f }, 0));

            whiteBarPaint.setShader(
                new LinearGradient(leftMargin, 0, leftMargin + intervalX, 0, Color.GRAY,
                    Color.LTGRAY, Shader.TileMode.REPEAT));
            currentBarPaint.setShader(
                new LinearGradient(leftMargin, 0, leftMargin + intervalX, 0, Color.rgb(136, 0, 0),
                    Color.rgb(204, 0, 0), Shader.TileMode.REPEAT));

            graphPath.reset();
            graphPath.moveTo(currentX, 0);
            graphPath.lineTo(currentX, getHeight());

            if (currentY != -1) {
                graphPath.moveTo(0, currentY);
                graphPath.lineTo(currentX, currentY);
            }
        }
    }

    /**
     * @return the maximum float value from the scores array
     */
    private float getMaxScore() {
        float currentMax = 0.0f;

        if (scores != null) {
            for (float score : scores) {
                if (Math.abs(score) > currentMax) {
                    currentMax = Math.abs(score);
                }
            }
        }

        return currentMax;
    }

    /**
     * Handles the touch event
     *
     * @param event The touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Maps the touch x to a bar index clamped to [0, scoreCount]; scoreCount itself, one past
        // the last bar, can be reported.
        int pos = (int) ((event.getX() - leftMargin) / intervalX);
        if (pos < 0) pos = 0;
        if (pos > scoreCount) pos = scoreCount;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchPosition = pos;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving only tracks the finger. The listener hears once, on release, with the
                // position under the finger at that moment.
                if (pos != touchPosition) {
                    touchPosition = pos;
                }
                return true;
            case MotionEvent.ACTION_UP:
                notifyListener(pos);

                return true;
        }
        return false;
    }

    /**
     * Notifies the listener
     */
    private void notifyListener(int position) {
        if (listener != null) {
            listener.onPositionSelected(position);
        }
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
        updateLayout();
    }

    /**
     * Draws the graph, scores, current position and measurement guides
     *
     * @param canvas Surface instance
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(16 * unit, 0, 16 * unit, getHeight(), axisPaint);
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, axisPaint);
        canvas.drawPath(graphPath, guidePaint);

        // A tick on the axis at every whole score step from -maxFullScore to +maxFullScore.
        for (int i = -maxFullScore; i <= maxFullScore; i++) {
            float currentYPos = getHeight() / 2f + i * intervalY;
            canvas.drawLine(12 * unit, currentYPos, 16 * unit, currentYPos, axisPaint);
        }

        for (int i = 0; i < scoreCount; i++) {
            float leftX = 16 * unit + (i * intervalX);
            float topY = getHeight() / 2f;
            // scores[i] is read for every i below scoreCount, so scores must hold at least
            // scoreCount values when drawing.
            float bottomY = getHeight() / 2f - (scores[i] * intervalY);

            // Swaps the ends for negative scores so topY is never below bottomY.
            if (bottomY < topY) {
                float tmp = bottomY;
                bottomY = topY;
                topY = tmp;
            }

            if (topY < 0) {
                topY = 0;
            }

            if (bottomY > getHeight()) {
                bottomY = getHeight();
            }

            // Marks the right edge of bars 8, 18, 28 and so on, which is the boundary after the
            // 9th, 19th and later bars.
            if (i % 10 == 8) {
                float x1 = leftX + intervalX;
                float y1 = getHeight() / 2 - (4 * unit);
                float x2 = leftX + intervalX;
                float y2 = getHeight() / 2 + (4 * unit);
                canvas.drawLine(x1, y1, x2, y2, axisPaint);
            }

            float delta = 2 * unit;
            // Leaves a 2 dp gap before each bar unless the bar is narrower than 4 dp. This local
            // variable shadows the field of the same name.
            float leftMargin = (intervalX - delta) < delta ? 0 : delta;

            canvas.drawRect(leftX + leftMargin, topY, leftX + intervalX, bottomY,
                (i == currentPosition ? currentBarPaint : whiteBarPaint));
        }
    }

    /**
     * Determines the drawing area dimensions for this view
     *
     * @param widthMeasureSpec  The widthMeasureSpec as determined by the layout parameters
     * @param heightMeasureSpec The heightMeasureSpec as determined by the layout parameters
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @return The bundle holding the current state of the view
     */
    public Bundle getState() {
        Bundle bundle = new Bundle();

        // Derived layout values are saved along with the scores and positions.
        bundle.putFloatArray("scores", scores);
        bundle.putInt("count", scoreCount);
        bundle.putInt("currentPosition", currentPosition);
        bundle.putFloat("pixels", unit);
        bundle.putFloat("maxScore", maxScore);
        bundle.putInt("maxFullScore", maxFullScore);
        bundle.putFloat("intervalX", intervalX);
        bundle.putFloat("intervalY", intervalY);
        bundle.putFloat("currentX", currentX);

        return bundle;
    }

    public interface CanvasChessScoreGraphViewListener {
        void onPositionSelected(int position);
    }
}
