package com.calvelix.chess.views;

/**
 * Two pixel points, e.g. the top-left corners of a move's from and to squares.
 */
public class PointPair {
	private final int x1;
	private final int y1;
	private final int x2;
	private final int y2;

	public PointPair(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public int getX1() {
		return x1;
	}

	public int getY1() {
		return y1;
	}

	public int getX2() {
		return x2;
	}

	public int getY2() {
		return y2;
	}
}
