/*
 * Checks that string.app_name equals the generated R id in both the base and paid packages and
 * resolves to "Chess", running under a plain Application instead of the manifest's.
 */
package com.calvelix.chess;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsMatchTheFirstCommitConstants() {
        assertEquals(string.app_name, R.string.app_name);
        assertEquals(string.app_name, com.calvelix.chess.paid.R.string.app_name);
        assertEquals("Chess", RuntimeEnvironment.getApplication().getString(string.app_name));
    }
}
