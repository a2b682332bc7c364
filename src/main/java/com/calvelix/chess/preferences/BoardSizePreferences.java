/*
 * Board sizes are stored as whole-number percentage strings and returned as fractions of full
 * size, keyed by mode and orientation. Only OPENINGS has its own keys. Every other mode, ACTIVE
 * and COMPLETE included, shares the editor keys. setSize stores only values that come to between
 * 50 and 100 percent.
 */
package com.calvelix.chess.preferences;

import static com.calvelix.chess.preferences.Orientation.LANDSCAPE;
import static com.calvelix.chess.preferences.Orientation.PORTRAIT;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;

public abstract class BoardSizePreferences {

    private static final String logTag = "ChessBoardSizePreferences";

    public static float getSize(Context context, BoardMode mode) {
        Orientation orientation;
        final Resources resources = context.getResources();
        if( resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
            orientation = PORTRAIT;
        else
            orientation = LANDSCAPE;
        return getSizeForOrientation(context, mode, orientation);
    }

    public static float getSizeForOrientation( Context context, BoardMode mode, Orientation orientation ) {
        float value;
        int stringId = getSizeStringId( mode, orientation );
        try {
            // The value is kept as percent text with a default of "100", so "80" reads back as 0.8
            // and an unset entry reads as 1.0.
            String sizeStr = PrefsHelper.getString2( context, stringId, "100" );
            value = Float.parseFloat( sizeStr ) / 100f;
        }
        catch( Exception e ) {
            // Text that cannot be parsed is logged and treated as full size.
            Log.w( logTag, "Unable to parse board size", e );
            value = 1f;
        }
        return value;
    }

    public static void setSize( Context context, BoardMode mode, Orientation orientation, float scale ) {
        int resourceId = getSizeStringId( mode, orientation );
        // The cast truncates toward zero: 0.756 becomes 75, and 0.499 becomes 49, which the range
        // check then rejects.
        int intValue = (int)(scale * 100f);
        // A value outside 50 to 100 is dropped without notice, and the stored value stays as it
        // was.
        if( intValue >= 50 && intValue <= 100 ) {
            PrefsHelper.putString( context, resourceId, Integer.toString( intValue ) );
        }
    }

    private static int getSizeStringId(BoardMode mode, Orientation orientation) {
        int stringId;
        switch(mode) {
            case OPENINGS:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_size_openings_port;
                else
                    stringId = R.string.pref_board_size_openings_land;
                break;
            case EDITOR:
            // Every mode except OPENINGS reaches this branch.
            default:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_size_editor_port;
                else
                    stringId = R.string.pref_board_size_editor_land;
                break;
        }
        return stringId;
    }
}
