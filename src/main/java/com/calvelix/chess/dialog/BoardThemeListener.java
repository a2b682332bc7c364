/*
 * Stores the enum name of the board theme picked in the theme dialog's spinner, then has the
 * dialog refresh which colour controls are visible.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.utils.BoardTheme;

class BoardThemeListener implements AdapterView.OnItemSelectedListener {

	final CanvasThemeDialog owner;
	
	BoardThemeListener(CanvasThemeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// An out-of-range position writes nothing and leaves visibility unchanged.
		if (position < 0 || position >= owner.boardAdapter.getCount())
			return;
		
		PrefsHelper.putString(owner.getContext(), R.string.pref_board_theme
				, owner.boardAdapter.getItem(position).name());
		
		// Runs after the write, so the dialog sees the new theme preference.
		owner.updateColorVisibility();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
