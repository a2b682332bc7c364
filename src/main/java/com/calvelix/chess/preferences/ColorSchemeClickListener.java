/*
 * On a click, copies the toggle's checked state into the owner's useDark flag, then refreshes the
 * colour selectors.
 */
package com.calvelix.chess.preferences;

import android.view.View;

class ColorSchemeClickListener implements View.OnClickListener {

    final ColorSchemePreference owner;

    ColorSchemeClickListener(ColorSchemePreference owner) {
        this.owner = owner;
    }

    @Override
    public void onClick( View v ) {
        owner.useDark = owner.modeToggle.isChecked();
        owner.updateSelectors();
    }
}
