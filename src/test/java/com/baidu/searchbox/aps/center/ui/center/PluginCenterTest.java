/*
 * Drives the plugin center activity under Robolectric. Two plugins are added to the plugin store,
 * the activity is started, and the test waits for its list zone to fill. It then checks the order
 * of the rows, taps the first plugin's row and reads the detail intent that was started. Views are
 * found by resource name, so the test never touches the generated R class.
 */
package com.baidu.searchbox.aps.center.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginControl;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.center.ui.detail.PluginDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The plugin center lists the known plugins, installed ones under their own heading above the
 * ones still to download; tapping one opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCenterTest {

    /**
     * Builds an enabled, visible plugin so the center will list it; the type decides which heading
     * it goes under.
     */
    private static void addPlugin(Application app, String pkg, String name, int type) {
        Plugin plugin = new Plugin(pkg);
        plugin.name = name;
        plugin.type = type;
        plugin.enable = true;
        plugin.visible = true;
        PluginControl.getInstance(app).addPlugin(plugin, true);
    }

    /**
     * Looks up an id by its resource name in the app's package. getIdentifier returns 0 for an
     * unknown name, and findViewById with 0 then gives null.
     */
    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    @Test
    public void listsInstalledThenDownloadablePluginsAndOpensTheirDetail() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // TYPE_INSTALL puts Scanner under the installed heading, which comes first.
        addPlugin(app, "com.example.scanner", "Scanner", PluginGroupManager.TYPE_INSTALL);
        addPlugin(app, "com.example.reader", "Reader", PluginGroupManager.TYPE_DOWNLOAD);

        PluginCenterActivity center = Robolectric.buildActivity(PluginCenterActivity.class).setup().get();
        ViewGroup zone = center.findViewById(id("aps_center_item_zone"));
        // The list is built on a worker thread and posted to the main looper.
        for (int i = 0; i < 300 && zone.getChildCount() < 4; i++) {
            // Each round moves the main looper's clock forward 50 ms and then sleeps 10 ms of real
            // time, so the worker thread can post its result. The loop stops as soon as the zone
            // holds four children, or after 300 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Four children means a heading, Scanner, a heading, then Reader.
        assertEquals(4, zone.getChildCount());
        assertTrue(zone.getChildAt(0) instanceof PluginCategoryView);
        View scanner = zone.getChildAt(1);
        assertEquals("Scanner", ((TextView) scanner.findViewById(id("aps_center_title"))).getText().toString());
        assertTrue(zone.getChildAt(2) instanceof PluginCategoryView);
        assertEquals("Reader",
                ((TextView) zone.getChildAt(3).findViewById(id("aps_center_title"))).getText().toString());

        // The click goes to the row's aps_center_frame child, which is the view that opens the
        // detail page, not to the title.
        scanner.findViewById(id("aps_center_frame")).performClick();
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is told which plugin to show only through EXTRA_PACKAGE_NAME.
        assertEquals("com.example.scanner", detail.getStringExtra(PluginDetailActivity.EXTRA_PACKAGE_NAME));
    }
}
