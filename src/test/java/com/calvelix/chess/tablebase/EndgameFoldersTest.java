/*
 * Saves a Syzygy and a Gaviota tablebase configuration through two TablebaseManager classes. It
 * then initializes both again, as on the next start, and checks that the saved folders and flags
 * are read back.
 */
package com.calvelix.chess.tablebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.calvelix.chess.tablebase.download.GaviotaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EndgameFoldersTest {

    @Test
    public void savedFoldersAreReadBackOnTheNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        TablebaseManager.initialize(context);
        // The fully qualified name tells this manager apart from the TablebaseManager in this
        // package.
        com.calvelix.chess.tablebase.download.TablebaseManager.initialize(context);

        TablebaseConfig syzygy = new TablebaseConfig();
        syzygy.setPaths(new String[]{"/sdcard/syzygy", "/sdcard/more"});
        syzygy.setGuiMakeMove(true);
        TablebaseManager.setTablebases(context, syzygy);
        // Only the folders, the cache size of 2048 KB and the active flag are checked below, and
        // the other arguments are not read back.
        GaviotaConfig gaviota = new GaviotaConfig(true, new String[]{"/sdcard/gaviota"}, 2048, 64, false, true);
        com.calvelix.chess.tablebase.download.TablebaseManager.setConfig(context, gaviota);

        TablebaseManager.initialize(context);
        com.calvelix.chess.tablebase.download.TablebaseManager.initialize(context);
        assertArrayEquals(new String[]{"/sdcard/syzygy", "/sdcard/more"}, TablebaseManager.getTablebases().getPaths());
        assertTrue(TablebaseManager.getTablebases().isGuiMakeMove());
        GaviotaConfig read = com.calvelix.chess.tablebase.download.TablebaseManager.getConfig();
        assertArrayEquals(new String[]{"/sdcard/gaviota"}, read.getPaths());
        assertEquals(2048, read.getCacheSizeKb());
        assertTrue(read.isActive());
    }
}
