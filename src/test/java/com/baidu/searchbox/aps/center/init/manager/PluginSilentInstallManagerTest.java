/*
 * Checks how the silent-install manager keeps its per-plugin records. Cleanup uninstalls are
 * counted for each package, and a manual uninstall leaves that count alone. The "no more tip" flag
 * is kept under its own key until it is saved as false. Both tests take the manager from
 * getInstance on the test application and talk to it only through its save and query methods.
 */
package com.baidu.searchbox.aps.center.init.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cleanup uninstalls are counted per plugin (the count goes into the install statistics), apart
 * from uninstalls by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginSilentInstallManagerTest {

    @Test
    public void countsCleanupUninstallsPerPlugin() {
        PluginSilentInstallManager manager = PluginSilentInstallManager.getInstance(RuntimeEnvironment.application);
        // The manual uninstall is saved first, so the next assertion shows that it does not count
        // as a cleanup.
        manager.saveCacheManualUninstall("com.example.a");
        assertFalse(manager.hasCacheCleanupUninstall("com.example.a"));

        manager.saveCacheCleanupUninstall("com.example.a");
        // A second call for the same package adds to the count instead of only setting a flag,
        // which is why the count below is 2.
        manager.saveCacheCleanupUninstall("com.example.a");

        assertTrue(manager.hasCacheCleanupUninstall("com.example.a"));
        assertEquals(2, manager.getCacheCleanupCount("com.example.a"));
        // A package that was never saved reads as a count of 0, not as an error.
        assertEquals(0, manager.getCacheCleanupCount("com.example.b"));
    }

    @Test
    public void noMoreTipIsRememberedUntilUnticked() {
        PluginSilentInstallManager manager = PluginSilentInstallManager.getInstance(RuntimeEnvironment.application);
        assertFalse(manager.hasCacheNoMoreTip("install_no_more_tip_for_4g"));
        manager.saveCacheNoMoreTip("install_no_more_tip_for_4g", true);
        assertTrue(manager.hasCacheNoMoreTip("install_no_more_tip_for_4g"));
        // Saving false clears the remembered flag; it does not just leave the earlier true in
        // place.
        manager.saveCacheNoMoreTip("install_no_more_tip_for_4g", false);
        assertFalse(manager.hasCacheNoMoreTip("install_no_more_tip_for_4g"));
    }
}
