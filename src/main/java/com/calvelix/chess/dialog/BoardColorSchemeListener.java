/*
 * Saves the colour scheme picked in the owning theme dialog's spinner under the board colour
 * scheme preference key, reading the scheme from the dialog's colour adapter.
 */
package com.calvelix.chess.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.R;
import com.calvelix.chess.preferences.ColorScheme;
import com.calvelix.chess.preferences.ColorSchemePreference;

class BoardColorSchemeListener implements AdapterView.OnItemSelectedListener {
	
	final CanvasThemeDialog owner;
	
	BoardColorSchemeListener(CanvasThemeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions outside the adapter's current range save nothing.
		if (position < 0 || position >= owner.colorAdapter.getCount())
			return;
		
		ColorScheme scheme = owner.colorAdapter.getItem(position);

		ColorSchemePreference.saveScheme(owner.getContext()
				, R.string.pref_board_color_scheme, scheme);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
