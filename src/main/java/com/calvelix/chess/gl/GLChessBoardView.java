/*
 * Turns raw touch events into zoom, drag, tap and release calls on a BoardRenderer, which also
 * receives most of the board setters. onTouchEvent keeps per-gesture state in fields: the down
 * point and time, the last point, the pinch span, and flags for dragging, pinching and a lifted
 * extra pointer. ACTION_DOWN resets the flags, moves feed zoom and drag, and ACTION_UP chooses
 * between release and tap. The constructor creates the renderer, so it exists before any touch or
 * setter call.
 */
package com.calvelix.chess.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvelix.chess.canvas.SquareAnnotation;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.math.Vector2;
import com.calvelix.chess.views.BoardView;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.FromToPair;

/**
 * Board view drawn with OpenGL ES 2.0. Every board call is forwarded to BoardRenderer, and the
 * arrow-list, reloadPreferences and factor setters do nothing.
 */
public class GLChessBoardView extends GLSurfaceView implements BoardView {
	/**
	 * Down point and time; ACTION_UP measures total travel and hold time from these.
	 */
	private float downX = 0.0f;
	private float downY = 0.0f;
	/**
	 * Point of the previous handled move, used for per-event movement deltas.
	 */
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private long touchStartTime;
	/**
	 * Distance between the first two pointers at the last pinch step.
	 */
	private float pinchSpan = 0.0f;
	private boolean hasDragged;
	private boolean isPinching = false;
	/**
	 * Set when any extra pointer lifts; it stops move handling until the next second-pointer down
	 * or ACTION_UP.
	 */
	private boolean pointerUp = false;
	
	private BoardRenderer renderer;
	
	public GLChessBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Create an OpenGL ES 2.0 context
		setEGLContextClientVersion(2);

		// Set the Renderer for drawing on the GLSurfaceView
		renderer = new BoardRenderer(context);
		// GLSurfaceView requires the client version to be set before setRenderer.
		setRenderer(renderer);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	downX = event.getX();
        	downY = event.getY();
        	lastX = event.getX();
        	lastY = event.getY();
        	touchStartTime = SystemClock.elapsedRealtime();
        	isPinching = false;
        	hasDragged = false;
        }
        
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                // Shifting the action yields the pointer index, so only the second finger going
                // down starts a pinch.
                if (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT == 1) {
                        // Save state
                        float dx = event.getX(1) - event.getX(0);
                        float dy = event.getY(1) - event.getY(0);
                        // Euclidean distance between the pointers, e.g. dx 30 and dy 40 give 50.
                        pinchSpan = (float)Math.sqrt(dx*dx + dy*dy);
                        isPinching = true;
                        pointerUp = false;
                }
        }
        
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                pointerUp = true;
        }

		boolean isUnhandledPinch = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE && !pointerUp) {
                if (isPinching) {
                        float dx = event.getX(1) - event.getX(0);
                        float dy = event.getY(1) - event.getY(0);
                        float span = (float)Math.sqrt(dx*dx + dy*dy);
                        // Spreading the fingers gives a positive change, e.g. span 50 to 60 calls
                        // zoom(-10).
                        float change = span - pinchSpan;
                        pinchSpan = span;
                        renderer.zoom(-change);
                        isUnhandledPinch = true;
                }
                // After a pinch step the drag code also runs, and the renderer is told it came
                // from a pinch.
                if (!isPinching || isUnhandledPinch) {
                	float x = event.getX(0);
                	float y = event.getY(0);
                	// Deltas are last minus current, so moving the finger right gives a negative
                	// movementX.
                	float movementX = lastX-x;
                	float movementY = lastY-y;
                	long thisTime = SystemClock.elapsedRealtime();
                	
                	lastX = x;
                	lastY = y;

        			// A move counts as a drag if it exceeds 8 pixels in one event, or is any
        			// movement once 500 ms have passed since down. lastX/lastY were already
        			// updated, so sub-threshold steps are not accumulated.
        			if (java.lang.Math.abs(movementX) > 8f || java.lang.Math.abs(movementY) > 8f ||
                		((java.lang.Math.abs(movementX) > 0f || java.lang.Math.abs(movementY) > 0f) && 
                				(thisTime-touchStartTime) > 500)) {
        				hasDragged = true;
						renderer.drag(new Vector2(x,y), new Vector2(movementX, movementY), isUnhandledPinch);
                	}
                }
        }
      
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	float x = event.getX();
        	float y = event.getY();
        	float totalX = downX-x;
        	float totalY = downY-y;
        	long thisTime = SystemClock.elapsedRealtime();

        	// Release if a drag happened, or if the finger travelled at least 8 pixels and was
        	// held at least 500 ms; e.g. 10 pixels in 300 ms without a drag is a tap.
        	if (hasDragged ||
            	((java.lang.Math.abs(totalX) >= 8f || java.lang.Math.abs(totalY) >= 8f) && 
        		(thisTime-touchStartTime) >= 500)) {
        		renderer.release(new Vector2(x,y));
        	} else {
        		// Do Tap Up
        		renderer.tap(new Vector2(x,y));
        	}
        	hasDragged = false;
        	pointerUp = false;
        }
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void setBoardFlipped(boolean flipped) {
		renderer.setFlipped(flipped);
	}
	
	@Override
	public void setListener(BoardListener listener) {
		renderer.setListener(listener);
	}

	@Override
	public void setPosition(Game game, boolean flipped, boolean rebuild, float factor) {
		// The factor argument is not passed on.
		renderer.setPosition(game, flipped, rebuild);
	}

	@Override
	public void setTargets(Iterable<SquareAnnotation> targets) {
		renderer.setTargets(targets);
	}

	@Override
	public void setLastMove(FromToPair squares, HighlightStyle arrowType) {
		renderer.setLastMove(squares, arrowType);
	}

	@Override
	public void setNextMove(FromToPair squares, HighlightStyle arrowType) {
		renderer.setNextMove(squares, arrowType);
	}

	@Override
	public void setHint(FromToPair move, MatchMode view, HighlightStyle target) {
		renderer.setHint(move, view, target);
	}

	@Override
	public void setAnalysisArrows(Iterable<Arrow> arrows) {
	}

	@Override
	public void setOpeningBookArrows(Iterable<Arrow> arrows) {
	}

	@Override
	public void setThreatenedCells(Integer[] cells) {
		renderer.setThreatenedCells(cells);
	}

	@Override
	public void reloadPreferences() {
	}

	@Override
	public void setFactor(float factor) {
	}

	/**
	 * Nothing is saved; each call returns a new empty Bundle.
	 */
	public Bundle getState() {
		return new Bundle();
	}

	@Override
	public void setCanApplyMove(boolean canApply) {
		renderer.setCanApplyMove(canApply);
	}

	@Override
	public void setThinkingArrows(Iterable<Arrow> arrows) {
	}

	@Override
	public void setSelectedCell(int cellId) {
		renderer.setSelectedCell(cellId);
	}

	@Override
	public void release() {
		renderer.releaseBoard();
	}
}
