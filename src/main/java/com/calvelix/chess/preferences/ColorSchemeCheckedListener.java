/*
 * Acts only when the lock checkbox state really changes. It records the new state on the owner,
 * calls addCustomFromSelection(true, false), and then calls applyLockedHue, in that order.
 */
package com.calvelix.chess.preferences;

import android.widget.CompoundButton;

class ColorSchemeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ColorSchemePreference owner;

    ColorSchemeCheckedListener( ColorSchemePreference owner ) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        if( owner.hueLocked!=isChecked ) {
            owner.hueLocked = isChecked;
            owner.addCustomFromSelection( true, false );
            owner.applyLockedHue();
        }
    }
}
