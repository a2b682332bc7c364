/*
 * Exercises the two endgame table tabs of the main activity. One test adds a Syzygy folder through
 * the folder picker, answered by Sections.answer, and saves it; the other starts the Gaviota
 * download screen from its menu and checks that the chosen folder lands in the download
 * TablebaseManager's configuration. Each table kind is read back from its own TablebaseManager
 * class.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.EndGameFileDownloadActivity;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.paid.activities.PaidMainActivity;
import com.calvelix.chess.tablebase.TablebaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndgameTablesFragmentTest {
    @Test
    public void syzygyFolderAddedAndSaved() {
        PaidMainActivity activity = Sections.start();
        EndgameTablesFragment syzygy = (EndgameTablesFragment) Sections.show(activity, NavigationItem.ENDGAME_TABLES);

        Sections.menu(syzygy, R.id.menu_endgame_tables_add_folder);
        // Answers the picker's pending request; the result key is Sections.FILES followed by
        // RETURN_FOLDER.
        Sections.answer(activity, Sections.FILES + "RETURN_FOLDER", "/sdcard/syzygy");
        Sections.menu(syzygy, R.id.menu_endgame_tables_save);

        List<String> paths = Arrays.asList(TablebaseManager.getTablebases().getPaths());
        // Two paths after saving: the added folder comes second, after the one entry already
        // configured.
        assertEquals(2, paths.size());
        assertEquals("/sdcard/syzygy", paths.get(1));
    }

    @Test
    public void gaviotaDownloadManagerStartedFromTheMenuAndItsFolderSaved() {
        PaidMainActivity activity = Sections.start();
        // Tab index 1 of the endgame tables section is the Gaviota tab.
        GaviotaTablesFragment gaviota = (GaviotaTablesFragment) Sections.show(activity, NavigationItem.ENDGAME_TABLES, 1);

        Sections.menu(gaviota, R.id.menu_endgame_tables_download);
        // Answering supplies the folder and returns the launched intent, whose component must be
        // the download activity.
        assertEquals(EndGameFileDownloadActivity.class.getName(), Sections.answer(activity,
                "com.calvelix.chess.activities.EndGameFileDownloadActivity.DOWNLOAD_URL_PARAMETER", "/sdcard/gaviota")
                .getComponent().getClassName());

        String[] paths = com.calvelix.chess.tablebase.download.TablebaseManager.getConfig().getPaths();
        // The new folder is appended as the last entry of the configured paths.
        assertEquals("/sdcard/gaviota", paths[paths.length - 1]);
    }
}
