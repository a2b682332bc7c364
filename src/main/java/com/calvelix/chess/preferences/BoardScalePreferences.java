/*
 * Board scale factors are read from and written to stored preferences, keyed by board mode and
 * screen orientation. getScaleForGame turns a game into a mode, getScale adds the current screen
 * orientation, and getScaleForOrientation reads the preference whose key is chosen by
 * getScaleStringId. setScale writes through the same key mapping, so a read and a write for one
 * mode and orientation pair use the same entry. A failed read falls back to a scale of 1.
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
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.AnalysisChessGame;

public abstract class BoardScalePreferences {

    private static final String logTag = "ChessBoardScalePreferences";

    public static float getScaleForGame(Context context, AbstractChessGame game) {
        BoardMode mode;
        // The analysis check runs before the completion check, so a finished analysis game still
        // uses the ANALYSIS scale, not COMPLETE.
        if(game instanceof AnalysisChessGame) {
            mode = BoardMode.ANALYSIS;
        }
        else if(game.isComplete()) {
            mode = BoardMode.COMPLETE;
        }
        else {
            mode = BoardMode.ACTIVE;
        }
        return getScale(context, mode);
    }

    public static float getScale(Context context, BoardMode mode) {
        Resources resources = context.getResources();
        Orientation orientation;
        // Any configuration value other than portrait counts as landscape, including an undefined
        // or square orientation.
        if( resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
            orientation = PORTRAIT;
        else
            orientation = LANDSCAPE;
        return getScaleForOrientation(context, mode, orientation);
    }

    public static float getScaleForOrientation(Context context, BoardMode mode, Orientation orientation) {
        float scale;
        int scaleId = getScaleStringId( mode, orientation );
        try {
            // The default of 1 is passed for when nothing is stored. Any exception from the read
            // is logged and also gives 1, so callers always get a number.
            scale = PrefsHelper.getFloat2( context, scaleId, 1 );
        }
        catch(Exception e) {
            Log.w( logTag, "Unable to parse board scale", e );
            scale = 1;
        }
        return scale;
    }

    public static void setScale(Context context, BoardMode mode, Orientation orientation, float scale) {
        PrefsHelper.putFloat( context, getScaleStringId( mode, orientation ), scale );
    }

    /**
     * Maps the five modes and two orientations to ten distinct preference key resources.
     */
    private static int getScaleStringId(BoardMode mode, Orientation orientation) {
        int stringId;
        switch( mode ) {
            case EDITOR:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_scale_editor_port;
                else
                    stringId = R.string.pref_board_scale_editor_land;
                break;
            case COMPLETE:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_scale_complete_port;
                else
                    stringId = R.string.pref_board_scale_complete_land;
                break;
            case ANALYSIS:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_scale_analysis_port;
                else
                    stringId = R.string.pref_board_scale_analysis_land;
                break;
            case OPENINGS:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_scale_openings_port;
                else
                    stringId = R.string.pref_board_scale_openings_land;
                break;
            case ACTIVE:
            // ACTIVE shares its branch with default, so a mode without its own case uses the
            // active-game keys.
            default:
                if(orientation==PORTRAIT)
                    stringId = R.string.pref_board_scale_active_port;
                else
                    stringId = R.string.pref_board_scale_active_land;
                break;
        }
        return stringId;
    }
}
