/*
 * The two ways a board can be rendered: Canvas drawing or GL.
 */
package com.calvelix.chess.views;

public enum RenderMode {
	CANVAS,
	GL
}
