/*
 * A named pair of colours held as HSV triples. It can be built from packed colour ints or copied
 * from HSV arrays. Equality and hashing use only the key. Custom schemes can be renumbered, and
 * their two hues can be brought into step.
 */
package com.calvelix.chess.preferences;

import android.graphics.Color;

public class ColorScheme {

    private String key;
    private String label;
    private boolean custom;
    private float[] primaryHsv;
    private float[] secondaryHsv;

    public ColorScheme(String key, String label, boolean custom, int primary, int secondary) {
        this.key = key;
        this.label = label;
        this.custom = custom;
        primaryHsv = new float[3];
        secondaryHsv = new float[3];
        // colorToHSV fills hue in [0,360) and saturation and value in [0,1] and ignores alpha. The
        // colour getters therefore return fully opaque colours.
        Color.colorToHSV( primary, primaryHsv );
        Color.colorToHSV( secondary, secondaryHsv );
    }

    public ColorScheme(String key, String label, boolean custom, float[] primaryHsv, float[] secondaryHsv) {
        this.key = key;
        this.label = label;
        this.custom = custom;
        // Copies the first three elements so that later changes to the caller's arrays do not
        // reach this scheme. Each input needs at least three elements.
        this.primaryHsv = new float[]{ primaryHsv[0], primaryHsv[1], primaryHsv[2] };
        this.secondaryHsv = new float[]{ secondaryHsv[0], secondaryHsv[1], secondaryHsv[2] };
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * Returns the internal array itself, so any write to it changes this scheme's colour.
     */
    public float[] getPrimaryHsv() {
        return primaryHsv;
    }

    public float[] getSecondaryHsv() {
        return secondaryHsv;
    }

    public int getPrimaryColor() {
        return Color.HSVToColor( primaryHsv );
    }

    public int getSecondaryColor() {
        return Color.HSVToColor( secondaryHsv );
    }

    /**
     * Non-custom schemes keep their key and label. Index 3 gives key "CUSTOM_3" and label "Custom
     * 3". Because equals and hashCode use the key, renumbering also changes them.
     */
    public void setCustomIndex(int idx) {
        if( isCustom() ) {
            key = "CUSTOM_" + idx;
            label = "Custom " + idx;
        }
    }

    /**
     * Copies the hue in the requested direction. It returns true only for a custom scheme whose
     * two hues differed under exact float comparison.
     */
    public boolean syncHue(boolean fromPrimary) {
        if( isCustom()&&secondaryHsv[0]!=primaryHsv[0] ) {
            if( fromPrimary )
                secondaryHsv[0] = primaryHsv[0];
            else
                primaryHsv[0] = secondaryHsv[0];
            return true;
        }
        return false;
    }

    public boolean hasSameHue() {
        return primaryHsv[0] == secondaryHsv[0];
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o )
            return true;
        if( o == null||getClass()!=o.getClass() )
            return false;
        ColorScheme other = (ColorScheme)o;
        // Label, custom flag and colours are ignored, so two schemes with the same key are equal.
        return key.equals( other.key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
