/*
 * Shared base for the board's move highlights: it keeps the paints, the inset from and to square
 * rectangles and an arrow path, and draws them on a Canvas according to a HighlightStyle.
 * Subclasses compute square positions with arrowEndpoints and insetRect, then pass everything to
 * init, which must run before drawBorders, drawArrow or toBundle. Their draw methods rerun that
 * setup for new board geometry, and toBundle saves style, geometry, colors and rectangles.
 */
package com.calvelix.chess.canvas.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.views.ArrowPaths;
import com.calvelix.chess.views.FromToPair;
import com.calvelix.chess.views.PointPair;

public abstract class Highlight {
	/**
	 * Pixels per density-independent pixel, used for 1dp stroke widths.
	 */
	protected float density;
	protected Paint borderPaint;
	protected Paint strokePaint;
	protected Paint fillPaint;
	protected Rect fromRect;
	protected Rect toRect;
	protected Path arrowPath;
	protected HighlightStyle style;
	protected int left;
	protected int top;
	protected int cellWidth;
	protected int cellHeight;
	protected boolean fillRect;
	protected boolean flipped;
	protected Context context;
	protected FromToPair fromTo;
	
	protected Highlight() {
		super();
	}
	
    protected void init(Context context, HighlightStyle style, int left, int top, int cellWidth, int cellHeight, 
            boolean flipped, FromToPair fromTo, Rect from, Rect to, int rectColor, boolean fillRect, int strokeColor, int fillColor) {
        this.context = context;
        // Density is set first because the paint factories below read it for stroke widths.
        this.density = toDensityPixels(context);
        this.style = style;
        this.left = left;
        this.top = top;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        borderPaint = createBorderPaint(rectColor, fillRect);
        strokePaint = createStrokePaint(strokeColor);
        fillPaint = createFillPaint(fillColor);
        fromRect = from;
        toRect = to;
        this.fillRect = fillRect;
        this.flipped = flipped;
        this.fromTo = fromTo;
        arrowPath = ArrowPaths.buildArrowPath(top, left, cellWidth, cellHeight, flipped, fromTo);
    }

	private float toDensityPixels(Context context) {
		float pixels;
		// convert dips to pixels
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels for one dip, e.g. 2.0 on a screen whose density scale is 2.
		pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, dm);
		return pixels;
	}
	
	private Paint createBorderPaint(int color, boolean fillRect) {
		Paint paint = new Paint();
		paint.setColor(color);
		// Filled rectangles need no stroke; otherwise the squares are outlined 1dp wide.
		if (!fillRect) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1 * density);
		}
		return paint;
	}
	
	private Paint createStrokePaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 * density);
		paint.setAntiAlias(true);
		return paint;
	}
	
	private Paint createFillPaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}
	
	public void drawBorders(Canvas canvas) {
		// NONE and ARROW skip the squares.
		if ((style == HighlightStyle.BORDER) || (style == HighlightStyle.BORDER_AND_ARROW)) {
			canvas.drawRect(fromRect, borderPaint);
			canvas.drawRect(toRect, borderPaint);
		}
	}
	
	public void drawArrow(Canvas canvas) {
		if ((style == HighlightStyle.ARROW) || (style == HighlightStyle.BORDER_AND_ARROW)) {
			// Fill first, then the outline, so the outline stays visible on top.
			canvas.drawPath(arrowPath, fillPaint);
			canvas.drawPath(arrowPath, strokePaint);
		}
	}
	
	public abstract void draw(int left, int top, int cellWidth, int cellHeight);
	
	public Bundle toBundle() {
		Bundle b = new Bundle();
		// The style is stored by enum name; init must have run, since the paint colors are read
		// here.
		b.putString("type", style.name());
		b.putInt("left", left);
		b.putInt("top", top);
		b.putInt("cellWidth", cellWidth);
		b.putInt("cellHeight", cellHeight);
		b.putInt("rectColor", borderPaint.getColor());
		b.putInt("strokeColor", strokePaint.getColor());
		b.putInt("fillColor", fillPaint.getColor());
		b.putParcelable("fromRect", fromRect);
		b.putParcelable("toRect", toRect);
		b.putBoolean("fillRect", fillRect);
		b.putBoolean("flipped", flipped);
		b.putBundle("fromTo", fromTo.toBundle());
		return b;
	}
	
	public FromToPair getFromTo() {
		return fromTo;
	}
    
    private static int fileOf(int index) {
        return index % 8;
    }
    
    private static int rankOf(int index) {
        // Returns the screen row from the top: indices 0 to 7 give 7, the bottom row.
        return 7 - index / 8;
    }
    
    protected PointPair arrowEndpoints(int left, int top, int cellWidth, int cellHeight, boolean flipped, FromToPair fromTo) {
        // a flipped board mirrors the square index
        int from = !flipped ? fromTo.getFrom() : 63 - fromTo.getFrom();
        int to   = !flipped ? fromTo.getTo() : 63 - fromTo.getTo();
        int x1 = left + (fileOf(from) * cellWidth);
        int y1 = top  + (rankOf(from) * cellHeight);
        int x2 = left + (fileOf(to) * cellWidth);
        int y2 = top  + (rankOf(to) * cellHeight);
        return new PointPair(x1, y1, x2, y2);
    }
    
    /**
     * MATCH and NOT_MATCH map to half-transparent green, every other mode to half-transparent
     * magenta.
     */
    protected int colorFor(MatchMode type) {
		int color;
		switch (type) {
		    case NOT_MATCH:
		    case MATCH:
		        color = Color.argb(128, 0, 255, 0);
		        break;
		    default:
		        color = Color.argb(128, 255, 0, 255);
		        break;
		}
		return color;
	}
    
    /**
     * The inset is a fraction of the cell, truncated to whole pixels and taken off every side;
     * with inset 0 the rectangle is the whole cell.
     */
    protected Rect insetRect(int left, int top, int cellWidth, int cellHeight, float inset) {
        int insetLeft = (int) (cellWidth * inset);
        int insetTop  = (int) (cellHeight * inset);
        int width = (cellWidth - 2 * insetLeft);
        int height = (cellHeight - 2 * insetTop);
        return new Rect(left + insetLeft, top + insetTop, left + insetLeft + width, top + insetTop + height );
    }
}
