/*
 * Saves the spinner's chosen size for the openings board in landscape by passing the position
 * unchanged to the board size dialog's applySize.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.Orientation;

class OpeningsLandSizeListener implements AdapterView.OnItemSelectedListener {

	final BoardSizeDialog owner;
	
	OpeningsLandSizeListener(BoardSizeDialog boardSizeDialog) {
		this.owner = boardSizeDialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.applySize(position, BoardMode.OPENINGS, Orientation.LANDSCAPE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
