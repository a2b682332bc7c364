/*
 * Builds Android Path outlines of an arrow, a shaft ending in a triangular head, first laid along
 * the positive y axis from the origin and then rotated and moved onto its start point. The first
 * overload works out start, length and angle from a move's square indexes and the board geometry.
 * The second takes those values directly, in pixels and degrees.
 */
package com.calvelix.chess.views;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class ArrowPaths {
	
	public static Path buildArrowPath(int top, int left, int cellWidth, int cellHeight, boolean boardFlipped, FromToPair move) {
		// Build the arrow path
		float arrowHeadWidth = cellWidth / 4;
		float shaftWidth = cellWidth / 16;
		int sdkFrom = move.getFrom();
		if (boardFlipped) {
			// Flipping maps index n to 63 - n, which mirrors both rank and file, so square 0 swaps
			// with square 63.
			sdkFrom = 63 - sdkFrom;
		}

		int sdkTo = move.getTo();
		if (boardFlipped) {
			sdkTo = 63 - sdkTo;
		}

		int fromColumn = sdkFrom % 8;
		// Rows are counted from the top of the screen, so index 0 lands in column 0, row 7
		// (bottom-left), and index 63 lands in column 7, row 0.
		int fromRow = 7 - (sdkFrom / 8);
		int toColumn = sdkTo % 8;
		int toRow = 7 - (sdkTo / 8);

		int fromX = left + fromColumn * cellWidth + cellWidth / 2;
		int fromY = top + fromRow * cellHeight + cellHeight / 2;
		int toX = left + toColumn * cellWidth + cellWidth / 2;
		int toY = top + toRow * cellHeight + cellHeight / 2;
		
		// This angle rotates the +y axis onto the from-to direction. For a target straight to the
		// right, atan2(-d, 0) is -90 degrees, which turns (0, 1) into (1, 0).
		double angle = Math.atan2(fromX - toX, toY - fromY);
		
		// At 45 degrees, side and base are equal; a head width of 12 gives about 8 for both.
		int side = (int) ((double)arrowHeadWidth * Math.sin(Math.PI / 4));
		double base = (double)arrowHeadWidth * Math.cos(Math.PI / 4);
		int length = (int) Math.sqrt(Math.pow((double)toX - (double)fromX, 2) + Math.pow((double)toY - (double)fromY, 2));

		Path arrowPath = new Path();
		// The tip sits at (0, length), and the shaft is 2 * shaftWidth wide, centred on the y
		// axis.
		arrowPath.moveTo(shaftWidth, 0);
		arrowPath.lineTo(shaftWidth, length - side);
		arrowPath.lineTo((int)base, length - side);
		arrowPath.lineTo(0, length);
		arrowPath.lineTo((int)(-base), length - side);
		arrowPath.lineTo(-shaftWidth, length - side);
		arrowPath.lineTo(-shaftWidth, 0);
		arrowPath.close();

		Matrix xform = new Matrix();
		// Rotating first, about the origin where the arrow starts, and translating afterwards
		// keeps the tail on the start square's centre.
		xform.postRotate((float)Math.toDegrees(angle));
		xform.postTranslate(fromX, fromY);
		arrowPath.transform(xform);
		return arrowPath;

	}	
	
	/**
	 * Here the angle is already in degrees and goes straight to postRotate.
	 */
	public static Path buildArrowPath(float fromX, float fromY, float length, float shaftWidth, float arrowHeadWidth, float angle) {
		float side = (float) ((double)arrowHeadWidth * Math.sin(Math.PI / 4));
		double base = (double)arrowHeadWidth * Math.cos(Math.PI / 4);

		Path arrowPath = new Path();
		arrowPath.moveTo(shaftWidth, 0);
		arrowPath.lineTo(shaftWidth, length - side);
		arrowPath.lineTo((float)base, length - side);
		arrowPath.lineTo(0, length);
		arrowPath.lineTo((float)(-base), length - side);
		arrowPath.lineTo(-shaftWidth, length - side);
		
		arrowPath.lineTo(-shaftWidth, 0);
		arrowPath.close();

		Matrix xform = new Matrix();
		xform.postRotate(angle);
		xform.postTranslate(fromX, fromY);
		arrowPath.transform(xform);
		return arrowPath;

	}
}
