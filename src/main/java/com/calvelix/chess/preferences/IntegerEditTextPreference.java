/*
 * An edit-text preference that stores its value as an int instead of a string and converts at the
 * boundaries. getPersistedString turns the default into an int and returns the stored int as text.
 * persistString parses the text and stores an int, and refuses anything non-numeric.
 * getPersistedInt can also read a value that was stored as a string.
 */
package com.calvelix.chess.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntegerEditTextPreference extends EditTextPreference {

    public IntegerEditTextPreference( Context context ) {
        super( context );
    }

    public IntegerEditTextPreference( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public IntegerEditTextPreference( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    @Override
    protected String getPersistedString( String defaultReturnValue ) {
        int defInt;
        try {
            defInt = Integer.parseInt( defaultReturnValue );
        }
        catch( NumberFormatException e ) {
            // A non-numeric or null default becomes 0.
            defInt = 0;
        }
        return Integer.toString( getPersistedInt( defInt ) );
    }

    @Override
    protected boolean persistString( String value ) {
        try {
            int intValue = Integer.parseInt( value );
            return persistInt( intValue );
        }
        catch( NumberFormatException e ) {
            // Returning false reports that nothing was saved, so text such as "12a" or "3.5" is
            // refused.
            return false;
        }
    }

    @Override
    protected int getPersistedInt( int defaultReturnValue ) {
        if( !shouldPersist() )
            return defaultReturnValue;
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        try {
            // getInt throws ClassCastException when the key holds a String. The fallback then
            // reads that string and parses it, so "42" becomes 42.
            return prefs.getInt( getKey(), defaultReturnValue );
        }
        catch( Exception e ) {
            String intStringValue = prefs.getString( getKey(), Integer.toString( defaultReturnValue ) );
            try {
                return Integer.parseInt( intStringValue );
            }
            catch( NumberFormatException nfe ) {
                // A stored string that is not a whole number gives the caller's default.
                return defaultReturnValue;
            }
        }
    }

    @Override
    protected boolean persistInt( int value ) {
        if( !shouldPersist() )
            return false;
        try {
            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
            editor.putInt( getKey(), value );
            // apply writes in the background, so true means the edit was queued, not that it is
            // already on disk.
            editor.apply();
            return true;
        }
        catch( Exception e ) {
            return false;
        }
    }
}
