/*
 * Passes each hue change from the hue selector to the owner's saturation and value selector,
 * keeping the fromUser flag.
 */
package com.calvelix.chess.preferences;

import com.calvelix.chess.views.ColorHueSelector;

class ColorHueListener implements ColorHueSelector.HueSelectedListener {

    final ColorSchemePreference owner;

    ColorHueListener( ColorSchemePreference owner ) {
        this.owner = owner;
    }

    @Override
    public void onHueChanged( float hue, boolean fromUser ) {
        owner.saturationValueSelector.setHue( hue, fromUser );
    }
}
