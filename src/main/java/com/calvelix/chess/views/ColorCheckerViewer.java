/*
 * Draws a 2x2 checker preview of two colours, so a chosen pair of square colours can be seen side
 * by side. The light colour fills the top-left and bottom-right quarters, and the dark colour
 * fills the other two. Each setter changes its paint and calls invalidate to request a redraw, and
 * the constructor starts from white and black.
 */
package com.calvelix.chess.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorCheckerViewer extends View {
	private final Paint lightPaint = new Paint();
	private final Paint darkPaint = new Paint();
	
	/**
	 * Reused for all four quarters in onDraw, so drawing allocates no new Rect.
	 */
	private final Rect cellRect = new Rect();
	
	public ColorCheckerViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDefaultColors();
	}

	private void setDefaultColors() {
		setLightColor(Color.WHITE);
		setDarkColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Halving uses integer division, so a width of 101 gives a left quarter 50 pixels wide and
		// a right one 51.
		cellRect.set(0, 0, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		canvas.drawRect(cellRect, lightPaint);
		
		cellRect.set(getMeasuredWidth() / 2, 0, getMeasuredWidth(), getMeasuredHeight() / 2);
		canvas.drawRect(cellRect, darkPaint);
		
		cellRect.set(0, getMeasuredHeight() / 2, getMeasuredWidth() / 2, getMeasuredHeight());
		canvas.drawRect(cellRect, darkPaint);
		
		cellRect.set(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRect(cellRect, lightPaint);
	}
	
	public void setLightColor(int color) {
		lightPaint.setColor(color);
		invalidate();
	}
	
	public void setDarkColor(int color) {
		darkPaint.setColor(color);
		invalidate();
	}

}
