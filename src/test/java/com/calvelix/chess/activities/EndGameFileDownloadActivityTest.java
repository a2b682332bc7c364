/*
 * Drives the endgame table download screen through Robolectric. Rows are selected, a folder is
 * picked through the picker's result, and the start menu with its confirmation enqueues downloads.
 * A reopened screen then shows each file's state from the shadow download manager. The first test
 * follows two files to "Available"; the second selects all 4-piece tables on a default install and
 * counts the requests.
 */
package com.calvelix.chess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.tablebase.download.GaviotaConfig;
import com.calvelix.chess.tablebase.download.TablebaseDownload;
import com.calvelix.chess.tablebase.download.TablebaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EndGameFileDownloadActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The main looper is idled so that work the activity posts during setup has run before the
     * test inspects it.
     */
    private EndGameFileDownloadActivity open() {
        EndGameFileDownloadActivity activity = Robolectric.buildActivity(EndGameFileDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A row view is built straight from the adapter, so the test does not depend on the list
     * having laid out its children.
     */
    private View row(EndGameFileDownloadActivity activity, int position) {
        ListView list = activity.findViewById(R.id.endgame_file_download_list);
        return list.getAdapter().getView(position, null, list);
    }

    private String status(EndGameFileDownloadActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.dialog_endgame_file_download_status)).getText().toString();
    }

    private void menu(EndGameFileDownloadActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.secondary_menu);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoSelectedFilesAreEnqueuedForTheChosenFolderAndShownAvailableWhenDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = folder.newFolder("gaviota");
        // The manager is initialized before a config is set on it.
        TablebaseManager.initialize(context);
        // The tables are looked up in the download folder, which is empty: every listed file is
        // missing and preselected.
        TablebaseManager.setConfig(context, new GaviotaConfig(true, new String[]{dir.getPath()}, 512, 96, true, true));

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system hands out download ids from 1; the shadow's first id is 0, which the app
        // reads as a finished download, so it is used up here.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/unused")));

        EndGameFileDownloadActivity activity = open();
        // Rows from position 2 on are clicked, which clears their preselection, so only rows 0 and
        // 1 stay selected.
        for (int i = 2; i < ((ListView) activity.findViewById(R.id.endgame_file_download_list)).getCount(); i++) {
            row(activity, i).findViewById(R.id.dialog_endgame_file_download_select).performClick();
        }
        activity.findViewById(R.id.endgame_file_download_navigate_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.calvelix.chess.activities.FileSelectActivity.SELECT_FOLDER", pick.getAction());
        // Returns the temporary folder as if the user had picked it.
        shadowOf(activity).receiveResult(pick, EndGameFileDownloadActivity.RESULT_OK,
                new Intent().putExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FOLDER", dir.getPath()));
        // Start asks for confirmation, and its positive button enqueues the selected files.
        menu(activity, R.id.menu_endgame_file_download_start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf(dm);
        // Three requests: the placeholder enqueued above plus the two selected files.
        assertEquals(3, downloads.getRequestCount());
        assertEquals(dir.getPath(), shadowOf(activity).getResultIntent()
                .getStringExtra("com.calvelix.chess.activities.EndGameFileDownloadActivity.DOWNLOAD_URL_PARAMETER"));
        assertTrue(activity.isFinishing());

        // Files left unselected keep download id 0 and are skipped.
        for (TablebaseDownload file : TablebaseManager.loadTablebaseStates(context)) {
            if (file.getDownloadId() != 0) {
                DownloadManager.Request request = downloads.getRequest(file.getDownloadId());
                assertEquals(Uri.fromFile(new File(dir, file.getName())), shadowOf(request).getDestination());
                shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
            }
        }
        // A new screen is opened so its rows are built from the stored states and the request
        // statuses just set.
        EndGameFileDownloadActivity manager = open();
        assertEquals("Downloading", status(manager, 0));
        assertEquals("Downloading", status(manager, 1));
        assertEquals("Not downloaded", status(manager, 2));

        // The download manager finishes both files.
        for (TablebaseDownload file : TablebaseManager.loadTablebaseStates(context)) {
            if (file.getDownloadId() != 0) {
                shadowOf(downloads.getRequest(file.getDownloadId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                // The shadow only records requests, so each finished file is created in the folder
                // here.
                assertTrue(new File(dir, file.getName()).createNewFile());
            }
        }
        // Refresh rereads the states; the unselected row 2 stays "Not downloaded".
        menu(manager, R.id.menu_endgame_file_download_refresh);
        assertEquals("Available", status(manager, 0));
        assertEquals("Available", status(manager, 1));
        assertEquals("Not downloaded", status(manager, 2));
    }

    @Test
    public void aDefaultInstallSelectsAndDownloadsTheFourPieceTables() {
        Context context = RuntimeEnvironment.getApplication();
        TablebaseManager.initialize(context);
        EndGameFileDownloadActivity activity = open();
        Menu select = ((Toolbar) activity.findViewById(R.id.secondary_menu)).getMenu();
        // The select item is run first, then the select-all-4-piece entry of its submenu.
        select.performIdentifierAction(R.id.menu_endgame_file_download_select, 0);
        select.findItem(R.id.menu_endgame_file_download_select).getSubMenu()
                .performIdentifierAction(R.id.submenu_endgame_file_download_select_all_4_piece, 0);
        menu(activity, R.id.menu_endgame_file_download_start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // With no config set and no placeholder enqueued, all 30 requests come from the 4-piece
        // selection.
        assertEquals(30, shadowOf(dm).getRequestCount());
    }
}
