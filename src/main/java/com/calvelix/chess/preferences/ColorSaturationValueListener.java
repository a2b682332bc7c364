/*
 * Ignores the hsv array it receives and asks the owning preference to apply its current colour
 * selection.
 */
package com.calvelix.chess.preferences;

import com.calvelix.chess.views.ColorSaturationValueSelector;

class ColorSaturationValueListener implements ColorSaturationValueSelector.ColorSelectedListener {

    final ColorSchemePreference owner;

    ColorSaturationValueListener( ColorSchemePreference owner ) {
        this.owner = owner;
    }

    @Override
    public void onColorChanged( float[] hsv ) {
        owner.applyColorSelection();
    }
}
