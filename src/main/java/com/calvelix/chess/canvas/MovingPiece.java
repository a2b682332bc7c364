/*
 * Animates one piece sprite sliding between squares. startMove aims a fixed-speed velocity from
 * the current position at the target square's origin. Each update(dt) steps along it, then snaps
 * onto the target once within snapDistance or moving away from it. Every state change calls the
 * board action's perform(), and after release the moving and drawing methods do nothing.
 */
package com.calvelix.chess.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.calvelix.chess.Action;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.math.Vector2;
import com.calvelix.chess.utils.PieceTheme;

public class MovingPiece {
	/**
	 * Pixel distance under which update ends the move by snapping onto the target.
	 */
	private static float snapDistance = 5.0f;
	private static float maxSpeed = 1000f;

	private Vector2			target;
	private int 			index;
	/**
	 * Position before the latest step; if the current distance to the target exceeds last's, the
	 * piece overshot and update snaps.
	 */
	private Vector2 		last;
	private Vector2 		current;
	private Vector2 		velocity;
	private Piece 			piece;
	private boolean 		moving;
	private ChessBoardRenderer sprites;
	private Action 			board;
	/**
	 * Set only by release; once true, reset, draw, update and both move methods return at once.
	 */
	private boolean 		released = false;

	public MovingPiece(ChessBoardRenderer sprites, Action board, Piece type, int atIndex) {
		target = new Vector2();
		last = new Vector2();
		current = new Vector2();
		velocity = new Vector2();
		this.sprites = sprites;
		this.board = board;
		piece = type;
		index = atIndex;
		// reset reads sprites and calls board, so both must be assigned first.
		reset();
	}

	private void invalidateView() {
		board.perform();
	}
	
	public Piece getPiece() {
		return piece;
	}

	public int getIndex() {
		return index;
	}

	public void reset() {
		if (released) return;
		invalidateView();
		current.set(sprites.getSquareOrigin(index));
		target.set(current);
		last.set(current);
		velocity.set(0f, 0f);
		moving = false;
	}

	public void draw(Canvas canvas, PieceTheme theme) {
		if (released) return;
		Bitmap bmp = sprites.getPieceBitmap(piece);
		// The bitmap is shifted down by the theme offset times its own height, e.g. an offset of
		// 0.1 on a 60px bitmap moves it 6px.
		canvas.drawBitmap(bmp, current.x, current.y + bmp.getHeight() * theme.getOffset(), null);
	}

	public void update(float dt) {
		if (released) return;
		if (moving) {
			invalidateView();

			float distToTarget = Vector2.subtract(current, target).length();
			float distToTargetPrev = Vector2.subtract(last, target).length();
			// keep moving while still far from the target and not overshooting it
			if ((distToTarget > snapDistance) && (distToTarget <= distToTargetPrev)) {
				last.set(current);
				// Each step is velocity times dt; with maxSpeed 1000 and dt 0.016 the piece
				// travels 16 pixels.
				current.x += velocity.x * dt;
				current.y += velocity.y * dt;
				// Clamp each axis that passed the target so one step cannot jump beyond it.
				if (((velocity.x > 0) && (current.x > target.x)) || ((velocity.x < 0) && (current.x < target.x))) {
					current.x = target.x;
				}
				if (((velocity.y > 0) && (current.y > target.y)) || ((velocity.y < 0) && (current.y < target.y))) {
					current.y = target.y;
				}
			}
			else {
				current.set(target);
				last.set(current);
				velocity.set(0f, 0f);
				moving = false;
			}
		}
	}
	
	public void setPieceAndMove(Piece piece, int moveToIndex) {
		if (released) return;
		invalidateView();
		this.piece = piece;
		startMove(moveToIndex);
	}

	public void startMove(int moveToIndex) {
		if (released) return;
		invalidateView();
		index = moveToIndex;
		last.set(current);
		target.set(sprites.getSquareOrigin(moveToIndex));
		// E.g. a target 300 right and 400 down gives velocity (600, 800), whose length is
		// maxSpeed.
		double angle = Math.atan2(target.y - current.y, target.x - current.x);
		velocity = new Vector2((float) (maxSpeed * Math.cos(angle)), (float) (maxSpeed * Math.sin(angle)));
		moving = true;
	}

	public Bundle saveState() {
		Bundle b = new Bundle();
		b.putInt("pieceType", piece.getCode());
		b.putInt("index", index);
		b.putFloat("targetX", target.x);
		b.putFloat("targetY", target.y);
		b.putFloat("lastX", last.x);
		b.putFloat("lastY", last.y);
		b.putFloat("currentX", current.x);
		b.putFloat("currentY", current.y);
		b.putFloat("velocityX", velocity.x);
		b.putFloat("velocityY", velocity.y);
		b.putBoolean("moving", moving);
		return b;
	}
	
	public void release() {
		released = true;
		sprites = null;
	}
}
