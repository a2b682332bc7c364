/*
 * Opens the board colour-scheme preference dialog in a live SettingsActivity, edits one hue and
 * saves it. It then reloads the selected scheme and compares it with the preset read before the
 * edit.
 */
package com.calvelix.chess.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.SettingsActivity;
import com.calvelix.chess.views.ColorHueSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorSchemePreferenceTest {

    /** With the toggle on dark, an unlocked hue change edits the dark square of a custom copy; the light one stays. */
    @Test
    public void darkToggleEditsTheDarkSquare() {
        // setup() drives the activity through its start-up lifecycle, so its preferences exist by
        // the time findPreference is called.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ColorScheme preset = ColorSchemePreference.loadSelectedScheme(activity, R.string.pref_board_color_scheme);
        ColorSchemePreference pref = (ColorSchemePreference) activity.findPreference(activity.getString(R.string.pref_board_color_scheme));
        pref.showDialog(null);
        AlertDialog dialog = (AlertDialog) pref.getDialog();
        ((ToggleButton) dialog.findViewById(R.id.dialog_color_toggle)).performClick();
        CheckBox lockHue = (CheckBox) dialog.findViewById(R.id.dialog_color_lock_hue);
        // The lock starts checked, and clearing it gives the unlocked case the test is about.
        assertTrue(lockHue.isChecked());
        lockHue.setChecked(false);
        ((ColorHueSelector) dialog.findViewById(R.id.dialog_color_hue_selector)).setHue(120f, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper so the save has finished before the scheme is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();

        ColorScheme saved = ColorSchemePreference.loadSelectedScheme(activity, R.string.pref_board_color_scheme);
        // Saving an edited preset stores it as a custom scheme under this key.
        assertEquals("CUSTOM_1", saved.getKey());
        assertEquals(preset.getPrimaryColor(), saved.getPrimaryColor());
        // Index 0 of the HSV array is the hue in degrees, and a delta of 1 allows for rounding.
        assertEquals(120f, saved.getSecondaryHsv()[0], 1f);
    }
}
