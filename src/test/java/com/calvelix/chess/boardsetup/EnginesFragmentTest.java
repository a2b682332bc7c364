/*
 * Installs a UCI engine from a file through the engines section and deletes it again, checking the
 * list count at each step. The engine file is a small shell script written to the activity's
 * external files directory, then picked through the install submenu's storage option and a file
 * picker answer. EngineManager is shut down after each test so engine state does not carry into
 * the next.
 */
package com.calvelix.chess.boardsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.engine.config.EngineConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EnginesFragmentTest {

    @After
    public void tearDown() {
        EngineManager.shutdown();
    }

    @Test
    public void anEngineInstalledFromAFileIsListedAndDeleted() throws Exception {
        EnginesFragment section = (EnginesFragment) Sections.show(Sections.start(), NavigationItem.ENGINES);
        ListView list = section.getView().findViewById(R.id.engine_list_view);
        // Two engines are listed before anything is installed.
        assertEquals(2, list.getCount());

        File file = new File(section.getActivity().getExternalFilesDir(null), "my-uci-engine");
        // Writes a small shell script as the file to pick.
        Files.write(file.toPath(), "#!/bin/sh\nexec /usr/games/stockfish\n".getBytes());
        Menu menu = ((Toolbar) section.getView().findViewById(R.id.secondary_menu)).getMenu();
        // The install item is performed first to open its submenu, then the sdcard option inside
        // it.
        menu.performIdentifierAction(R.id.menu_engine_install, 0);
        menu.findItem(R.id.menu_engine_install).getSubMenu().performIdentifierAction(R.id.submenu_engine_install_sdcard, 0);
        Sections.answer(section.getActivity(), Sections.FILES + "RETURN_FILE", file.getPath());
        // Installing finishes asynchronously, so the test waits for a third row.
        EnginesTest.await(() -> list.getCount() == 3);

        // The new row's position is not fixed, so the list is scanned for the entry whose path
        // ends with the file name; the loop expects such a row to exist.
        int installed = 0;
        while (!((EngineConfig) list.getItemAtPosition(installed)).getPath().endsWith("my-uci-engine"))
            installed++;
        list.performItemClick(null, installed, installed);
        Sections.menu(section, R.id.menu_engine_delete);
        // Confirms the delete prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sections.idle();
        assertEquals(2, list.getCount());
        // Deleting removes the installed copy from the app's private files directory as well as
        // its row.
        assertFalse(section.getActivity().getFileStreamPath("my-uci-engine").exists());
    }
}
