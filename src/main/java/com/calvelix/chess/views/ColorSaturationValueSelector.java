/*
 * A square picker for saturation and value at a given hue. The x position maps to value, 0 to 1
 * from left to right, and the y position maps to saturation, 1 to 0 from top to bottom. White
 * crosshair lines mark the current point. Every change clamps the input, refreshes hsvBuffer,
 * rebuilds the shader and redraws. The listener receives hsvBuffer itself, the same array each
 * time.
 */
package com.calvelix.chess.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorSaturationValueSelector extends View {
	private final int defaultColor = Color.WHITE;
	
	private final Paint gradientPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final Rect bounds = new Rect();

	/**
	 * Only index 0, the hue, is ever changed. Saturation and value stay at 1, so the shader's top
	 * edge shows the fully saturated hue.
	 */
	private float[] hsv = new float[] { 0, 1, 1 };
	private float saturation = 0.5f;
	private float value = 0.5f;

	private ColorSelectedListener listener;
	
	/**
	 * Holds hue, saturation and value, copied after every change. It is handed to the listener by
	 * reference, so its contents change on later updates.
	 */
	private float[] hsvBuffer = new float[3];
	
	public ColorSaturationValueSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}

	@SuppressLint("NewApi")
	private void initPaints() {
		// On API 11 and above, where setLayerType exists, this view is drawn with a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2 * dp);
		
		// At construction the measured size is still 0, so these gradients have zero length until
		// onMeasure rebuilds them.
		updateShader();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRect(bounds, gradientPaint);

		int scaledX = (int) (value * getMeasuredWidth());
		canvas.drawLine(scaledX, 0, scaledX, getMeasuredHeight(), strokePaint);

		// For example, saturation 0.25 on a 200-pixel view gives a line at y = 150.
		int scaledY = (int) ((1.0 - saturation) * getMeasuredHeight());
		canvas.drawLine(0, scaledY, getMeasuredWidth(), scaledY, strokePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			// Both values are set, and the buffer refreshed, before notifyListener runs, so the
			// listener sees the new point.
			setValue(event.getX() / getMeasuredWidth());
			setSaturation(1 - (event.getY() / getMeasuredHeight()));

			notifyListener();
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		updateShader();
	}

	public void setHue(float hue, boolean fromUser) {
		this.hsv[0] = hue;
		if (this.hsv[0] < 0) {
			this.hsv[0] = 0;
		}
		if (this.hsv[0] > 360) {
			this.hsv[0] = 360;
		}

		updateHsvBuffer();
		updateShader();
		invalidate();
		
		// A programmatic hue change updates the picture but notifies only when fromUser is true.
		if (fromUser) {
			notifyListener();
		}
	}

	public void setValue(float value) {
		this.value = value;
		if (this.value < 0) {
			this.value = 0;
		}

		if (this.value > 1) {
			this.value = 1;
		}

		updateShader();
		updateHsvBuffer();
		invalidate();
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
		if (this.saturation < 0) {
			this.saturation = 0;
		}

		if (this.saturation > 1) {
			this.saturation = 1;
		}

		updateShader();
		updateHsvBuffer();
		invalidate();
	}

	private void updateHsvBuffer() {
		copyHsv(hsvBuffer);
	}

	/**
	 * Returns a new array, unlike the shared buffer the listener gets.
	 */
	public float[] getHSV() {
		float[] hsv = new float[3];
		hsv[0] = this.hsv[0];
		hsv[1] = saturation;
		hsv[2] = value;
		return hsv;
	}

	/**
	 * The caller's array must hold at least three elements.
	 */
	public void copyHsv(float[] hsv) {
		hsv[0] = this.hsv[0];
		hsv[1] = this.saturation;
		hsv[2] = this.value;
	}

	public void setListener(ColorSelectedListener listener) {
		this.listener = listener;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onColorChanged(hsvBuffer);
		}
	}

	private void updateShader() {
		final Shader valueGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, 0xff000000, 0xffffffff, Shader.TileMode.CLAMP);
		// MULTIPLY composes the two gradients. The black left edge makes every row black, and the
		// white right edge leaves the vertical hue-to-white gradient unchanged.
		final Shader saturationValueGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.HSVToColor(255, hsv), 0xffffffff, Shader.TileMode.CLAMP);
		gradientPaint.setShader(new ComposeShader(valueGradient, saturationValueGradient, PorterDuff.Mode.MULTIPLY));
	}

	public interface ColorSelectedListener {
		void onColorChanged(float[] hsv);
	}
}
