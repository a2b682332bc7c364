/*
 * Rebuilds ColorSchemePreference.SavedState from a parcel through its Parcel constructor, and
 * allocates typed arrays of it for the Parcelable framework.
 */
package com.calvelix.chess.preferences;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<ColorSchemePreference.SavedState> {

    @Override
    public ColorSchemePreference.SavedState createFromParcel( Parcel in ) {
        return new ColorSchemePreference.SavedState( in );
    }

    @Override
    public ColorSchemePreference.SavedState[] newArray( int size ) {
        return new ColorSchemePreference.SavedState[size];
    }
}
