/*
 * Opens the engine properties screen for the built-in engine and writes 3 into the value field of
 * the option named by the config's skill-level name. It then saves from the toolbar menu. The test
 * checks that the screen finishes and that the stored definition now has skill level 3.
 */
package com.calvelix.chess.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.EnginesTest;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.engine.config.Option;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnginePropertiesActivityTest {
    /**
     * Passed as the executable-path extra, and used as the key to look up the same definition.
     */
    static final String BUILT_IN = "__K_CHESS_ENGINE_BUILT_IN__";

    @After
    public void tearDown() {
        // Engines started by a test are shut down so the next test does not find them running.
        EngineManager.shutdown();
    }

    @Test
    public void aChangedOptionIsSavedFromTheMenu() throws Exception {
        Context context = EnginesTest.startEngines();
        EngineConfig config = EngineManager.findDefinition(context, BUILT_IN);
        Intent intent = new Intent(context, EnginePropertiesActivity.class);
        intent.putExtra("com.calvelix.chess.activities.EnginePropertiesActivity.EXECUTABLE_FILE_PATH", BUILT_IN);
        EnginePropertiesActivity activity = Robolectric.buildActivity(EnginePropertiesActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.engine_property_list_view);
        int row = 0;
        // Scans the list rows until it reaches the option whose name is the skill-level name.
        while (!((Option) list.getItemAtPosition(row)).getName().equals(config.getSkillLevelName()))
            row++;
        View view = list.getAdapter().getView(row, null, list);
        ((EditText) view.findViewById(R.id.engine_spin_property_value)).setText("3");
        Toolbar toolbar = activity.findViewById(R.id.secondary_menu);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_engine_properties_save));

        assertTrue(activity.isFinishing());
        assertEquals(3, EngineManager.findDefinition(context, BUILT_IN).getSkillLevel());
    }
}
