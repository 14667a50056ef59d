/*
 * Stores a plugin that is visible but has enable set to false, then opens its detail page by
 * package name. The test expects that page to finish during setup.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginControl;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A plugin's detail page shows only a plugin the center may offer: opened for a plugin that is
 * switched off, it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDetailTest {

    @Test
    public void theDetailOfADisabledPluginCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Plugin plugin = new Plugin("com.example.scanner");
        plugin.name = "Scanner";
        plugin.type = PluginGroupManager.TYPE_INSTALL;
        plugin.visible = true;
        // enable = false is the only thing that separates this plugin from one the center would
        // show.
        plugin.enable = false;
        PluginControl.getInstance(app).addPlugin(plugin, true);

        Intent intent = new Intent(app, PluginDetailActivity.class)
                .putExtra(PluginDetailActivity.EXTRA_PACKAGE_NAME, "com.example.scanner");
        // setup() runs create, start and resume, so isFinishing is true only if finish() was
        // called during those steps.
        assertTrue(Robolectric.buildActivity(PluginDetailActivity.class, intent).setup().get().isFinishing());
    }
}
