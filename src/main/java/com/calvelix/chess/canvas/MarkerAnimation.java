/*
 * Animates a circular marker centered on one board square, with optional text centered inside it,
 * by fading its opacity in over time. The board renderer supplies the square geometry, and every
 * visual change calls perform() on the Action given at construction so the next frame is drawn.
 * Callers are expected to advance it with update, draw it with draw, and call updateGeometry when
 * the layout changes. After dispose the guarded methods return at once.
 */
package com.calvelix.chess.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.calvelix.chess.Action;
import com.calvelix.chess.math.Vector2;

/**
 * <div>An animation class for circular markers drawn on board squares, with an
 * optional text symbol.</div>
 */
public class MarkerAnimation
{
    /**
     * Supplies square origin and size; it is cleared by dispose.
     */
    private ChessBoardRenderer    boardRenderer; // the renderer containing this marker

    private boolean disposed;

    private SquareAnnotation marker;
    private Vector2 position;

    private int               radius;
    /**
     * Kept between 0 and 1 by the clamps in update and scaled to alpha in updatePaints.
     */
    private float             opacity;

    private Paint             fillPaint  = new Paint();
    private Paint             textPaint   = new Paint();

    private Action            redrawTarget;

    private boolean           fadingIn   = false;
    private boolean           fadingOut  = false;

    public MarkerAnimation(ChessBoardRenderer BoardRenderer, Action redrawTarget, SquareAnnotation newEntry)
    {
        this.boardRenderer = BoardRenderer;
        this.redrawTarget = redrawTarget;
        this.marker = newEntry;
        // Geometry is computed before the fade starts, so position and radius exist before the
        // first draw.
        this.updateGeometry();

        startFadeIn();
    }

    /**
     * Call to mark that this marker needs to be redrawn
     */
    private void invalidate()
    {
        // Calls perform() on the Action given at construction, which is how the marker asks for a
        // new frame.
        redrawTarget.perform();
    }

    private void updatePaints()
    {
        if (this.marker.getColor() == null)
        {
            // Alpha is opacity times 255, truncated; for example, 0.5 gives 127. Without a marker
            // color the marker is light grey.
            this.fillPaint.setColor(Color.argb((int)(this.opacity * 255), 200, 200, 200));
        }
        else {
            this.fillPaint.setColor(Color.argb((int)(this.opacity * 255),
                    Color.red(this.marker.getColor()),
                    Color.green(this.marker.getColor()),
                    Color.blue(this.marker.getColor())));
        }

        // The text paint is set up whenever a symbol is present.
        if (this.marker.getSymbol() != null)
        {
            // Text is white on a marker colored exactly Color.RED and black otherwise.
            this.textPaint.setColor((this.marker.getColor() != null && this.marker.getColor() == Color.RED) ? Color.WHITE : Color.BLACK);
            this.textPaint.setTextAlign(Paint.Align.CENTER);

            // Symbols of one or two characters use a third of the square width and longer ones a
            // quarter; a 120 px square gives 40 or 30.
            if (this.marker.getSymbol().length() == 1)
            {
                this.textPaint.setTextSize(this.boardRenderer.getSquareWidth() / 3);
            }
            else if (this.marker.getSymbol().length() == 2)
            {
                this.textPaint.setTextSize(this.boardRenderer.getSquareWidth() / 3);
            }
            else
            {
                this.textPaint.setTextSize(this.boardRenderer.getSquareWidth() / 4);
            }
        }
    }

    /**
     * Recomputes the marker's center and radius from its square.
     */
    public void updateGeometry()
    {
        if (disposed) return;

        // The redraw is requested before the position moves.
        this.invalidate();
        // need to derive width and height of a square
        // based on the given square index
        Vector2 topLeft = this.boardRenderer.getSquareOrigin(marker.getIndex());
        // The center is the square's origin plus half its size; the radius is a sixth of the width
        // without a symbol and a third with one, so a 120 px square gives 20 or 40.
        this.position = new Vector2(topLeft.x + this.boardRenderer.getSquareWidth() / 2,
                topLeft.y + this.boardRenderer.getSquareHeight() /2 );
        if (marker.getSymbol() == null)
            this.radius = this.boardRenderer.getSquareWidth() / 6;
        else
            this.radius = this.boardRenderer.getSquareWidth() / 3;
    }

    /**
     * Draw this marker on the supplied canvas
     * @param canvas The canvas to render to
     */
    public void draw(Canvas canvas)
    {
        if (disposed) return;

        canvas.drawCircle(this.position.x, this.position.y, this.radius, this.fillPaint);
        if (marker.getSymbol() != null) {
            // ascent is negative and descent positive, so vCenter is half their difference; for
            // example, ascent -28 and descent 7 give 10.5, which lowers the baseline so the text
            // sits visually centered.
            Float ascent = -1 * textPaint.ascent(),
                  descent = -1 * textPaint.descent(),
                  vCenter = ((ascent + descent)/2);

            canvas.drawText(marker.getSymbol(), this.position.x, this.position.y + vCenter, this.textPaint);
        }
    }

    /**
     * Update the animation by advancing time
     * @param time The amount of time to advance
     */
    public void update(float time)
    {
        if (disposed) return;
        if (this.fadingIn)
        {
            this.invalidate();
            // Opacity rises by 3 per second, so a fade lasts about a third of a second; frames of
            // 0.1 s give 0.3, 0.6, 0.9 and then 1.2, which is clamped to 1 and ends the fade.
            this.opacity += time * 3.0f;

            if (this.opacity > 1.0f)
            {
                this.opacity = 1.0f;
                this.fadingIn = false;
            }
            // The paints are rebuilt after each step so that the next draw uses the new alpha.
            updatePaints();
        }
        if (this.fadingOut)
        {
            this.invalidate();
            this.opacity -= time * 3.0f;

            if (this.opacity < 0.0f)
            {
                this.opacity = 0.0f;
                this.fadingOut = false;
            }
            updatePaints();
        }
    }

    public void startFadeIn()
    {
        if (disposed) return;

        this.invalidate();
        // Restarts from fully transparent even if the marker was already partly visible.
        this.opacity = 0;
        this.fadingIn = true;
        this.fadingOut = false;
        updatePaints();
    }

    public Bundle saveState()
    {
        Bundle outState = new Bundle();

        // Stores the marker, its center, radius and fade state, so the saved values match the
        // current animation step.
        outState.putBundle("target", marker.toBundle());
        outState.putFloat("x", position.x);
        outState.putFloat("y", position.y);
        outState.putInt("radius", radius);
        outState.putFloat("opacity", opacity);
        outState.putBoolean("fadeIn", fadingIn);
        outState.putBoolean("fadeOut", fadingOut);

        return outState;
    }

    public void dispose()
    {
        // Setting disposed makes updateGeometry, draw, update and startFadeIn return immediately.
        disposed = true;
        boardRenderer = null;
        marker = null;
    }
}
