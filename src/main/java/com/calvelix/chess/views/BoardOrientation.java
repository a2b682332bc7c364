/*
 * Board orientations, each paired with a fixed integer code from 0 to 2.
 */
package com.calvelix.chess.views;

public enum BoardOrientation { 
	NONE(0), 
	LANDSCAPE(1), 
	PORTRAIT(2);
	
	private int code;
	
	BoardOrientation(int code) {
		this.code = code;
	}
}
