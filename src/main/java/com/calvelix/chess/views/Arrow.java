/*
 * Holds one arrow to draw: the move it points along, the highlight style it uses and an integer
 * index, all set once in the constructor and only read back.
 */
package com.calvelix.chess.views;

import com.calvelix.chess.canvas.highlight.HighlightStyle;

public class Arrow {
	private FromToPair from;
	private HighlightStyle style;
	private int index;
	
	public Arrow(FromToPair from, HighlightStyle style, int index) {
		this.from = from;
		this.style = style;
		this.index = index;
	}

	public FromToPair getFrom() {
		return from;
	}

	public HighlightStyle getStyle() {
		return style;
	}

	public int getIndex() {
		return index;
	}
}
