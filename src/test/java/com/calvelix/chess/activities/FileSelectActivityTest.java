/*
 * Tests the file picker under Robolectric. The open action lists the parent entry, folders and
 * files with the requested extension, and returns the chosen file's absolute path. The save action
 * appends the extension to a typed name. With overwriting off, it returns nothing until the
 * overwrite dialog is confirmed.
 */
package com.calvelix.chess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.calvelix.chess.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {
    /**
     * Prefix shared by the picker's action names and extra keys.
     */
    static final String P = "com.calvelix.chess.activities.FileSelectActivity.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a matching file, a file with another extension and a folder in a fresh temporary
     * root, then starts the picker there; TemporaryFolder refuses to create an existing name, so
     * start can run only once per test.
     */
    private FileSelectActivity start(String action, boolean overwrite) throws Exception {
        folder.newFile("a.pgn");
        folder.newFile("b.txt");
        folder.newFolder("sub");
        Intent intent = new Intent(P + action);
        intent.putExtra(P + "EXTENSION", "pgn");
        intent.putExtra(P + "OVERWRITE", overwrite);
        intent.putExtra(P + "INITIAL_FILE", folder.getRoot().getPath());
        return Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
    }

    private void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.secondary_menu);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
    }

    @Test
    public void openFileListsFoldersAndMatchingFilesAndReturnsTheChosenOne() throws Exception {
        FileSelectActivity activity = start("OPEN_FILE", true);
        ListView list = activity.findViewById(R.id.file_list_view);
        assertEquals(3, list.getCount()); // "..", "sub/", "a.pgn"; b.txt is filtered out
        assertEquals("a.pgn", list.getItemAtPosition(2));

        // Selects position 2, the a.pgn row, before Open is chosen.
        list.performItemClick(null, 2, 2);
        menu(activity, R.id.menu_file_select_open);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(folder.getRoot(), "a.pgn").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra(P + "RETURN_FILE"));
    }

    @Test
    public void saveAppendsTheExtensionAndAsksBeforeOverwriting() throws Exception {
        // Overwriting is off, so saving "a", which becomes a.pgn and already exists, first shows a
        // confirmation.
        FileSelectActivity activity = start("SAVE_FILE", false);
        activity.fileNameText.setText("a");
        menu(activity, R.id.menu_file_select_save);
        shadowOf(Looper.getMainLooper()).idle();
        // No result is set before the dialog is answered.
        assertNull(shadowOf(activity).getResultIntent());

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(folder.getRoot(), "a.pgn").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra(P + "RETURN_FILE"));
    }
}
