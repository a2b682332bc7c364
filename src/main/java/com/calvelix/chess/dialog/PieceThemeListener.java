/*
 * Stores the enum name of the piece theme picked in the theme dialog's spinner under the piece
 * theme preference key. Out-of-range positions are ignored.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.utils.PieceTheme;

class PieceThemeListener implements AdapterView.OnItemSelectedListener {

	final CanvasThemeDialog owner;
	
	PieceThemeListener(CanvasThemeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (position < 0 || position >= owner.piecesAdapter.getCount())
			return;
		
		PrefsHelper.putString(owner.getContext(), R.string.pref_board_piece_theme
				, owner.piecesAdapter.getItem(position).name());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
