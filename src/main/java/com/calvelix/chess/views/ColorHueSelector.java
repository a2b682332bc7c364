/*
 * Shows a vertical hue strip whose gradient runs from red at the top through magenta, blue, cyan,
 * green and yellow, back to red at the bottom. A white line marks the current hue. A touch maps
 * the finger's y position to a hue, from 360 at the top down to 0 at the bottom. setHue then
 * clamps it, redraws and reports it to the listener.
 */
package com.calvelix.chess.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorHueSelector extends View {
	private final int[] hueColors = new int[] { Color.rgb(255, 0, 0), Color.rgb(255, 0, 255), Color.rgb(0, 0, 255), Color.rgb(0, 255, 255),
			Color.rgb(0, 255, 0), Color.rgb(255, 255, 0), Color.rgb(255, 0, 0) };
	private final int defaultColor = Color.WHITE;
	
	private final Paint fillPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final Rect bounds = new Rect();
	
	/**
	 * Hue in degrees, kept within 0..360 by setHue; the starting value of 360 puts the marker at
	 * the top edge.
	 */
	private float hue = 360;
	private HueSelectedListener listener;
	
	public ColorHueSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}
	
	private void initPaints() {
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2 * dp);
	}

	public interface HueSelectedListener {		
		void onHueChanged(float hue, boolean fromUser);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRect(bounds, fillPaint);
		
		// For example, hue 90 on a 400-pixel view gives (270 / 360) * 400 = 300 pixels down.
		float scaledHue = (360 - hue) / 360;
		int scaledY = (int)(scaledHue * getMeasuredHeight());
		canvas.drawLine(0, scaledY, getMeasuredWidth(), scaledY, strokePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			// A finger dragged past the edges gives values outside the range; y = -20 yields more
			// than 360, which setHue clamps to 360.
			setHue(360 - (event.getY() / getMeasuredHeight() * 360), true);
		}
		
		return true;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The gradient needs the measured height, so it is rebuilt here. Passing null positions
		// spreads the seven colours evenly.
		fillPaint.setShader(new LinearGradient(0, 0, 0, height, hueColors, null, Shader.TileMode.CLAMP));
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setHue(float hue, boolean fromUser) {
		this.hue = hue;
		
		if (this.hue < 0) {
			this.hue = 0;
		}
		
		if (this.hue > 360) {
			this.hue = 360;
		}
		
		invalidate();
		
		// The listener is called for both touch and programmatic changes; fromUser tells the two
		// apart.
		if (listener != null) {
			listener.onHueChanged(this.hue, fromUser);
		}
	}

	public void setListener(HueSelectedListener listener) {
		this.listener = listener;
	}
}
