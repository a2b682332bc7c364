/*
 * Selects the scheme at the spinner position, or the first scheme when nothing is selected, then
 * refreshes the selectors and the checker colours. The position indexes owner.schemes directly, so
 * that list must line up with the adapter.
 */
package com.calvelix.chess.preferences;

import android.view.View;
import android.widget.AdapterView;

class ColorSchemeItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final ColorSchemePreference owner;

    ColorSchemeItemSelectedListener( ColorSchemePreference owner ) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
        owner.selectScheme( owner.schemes.get( position ), true );
        owner.updateSelectors();
        owner.updateCheckerColors();
    }

    @Override
    public void onNothingSelected( AdapterView<?> parent ) {
        owner.selectScheme( owner.schemes.get( 0 ), true );
        owner.updateSelectors();
        owner.updateCheckerColors();
    }
}
