/*
 * Starts an install through the download manager from a bare host activity and checks that this
 * starts HiPluginDownloadActivity, then builds that screen from the same intent. The screen's
 * layout is read by position: the first child shows the plugin name, the second is the progress
 * bar and the third the percent text. Progress and state callbacks are filtered by package, and
 * only the installed state finishes the activity.
 */
package com.baidu.hi.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.plugin.HiPluginDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Installing a plugin that isn't queued yet opens the download screen, which shows the plugin's
 * progress as the download manager relays it and closes once the plugin is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class HiPluginDownloadTest {

    private static final String PKG = "com.example.plugin";

    @Test
    public void showsProgressAndClosesWhenInstalled() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HiPluginDownloadManager.getInstance(host).startInstall(PKG, "Scanner");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HiPluginDownloadActivity.class.getName(), intent.getComponent().getClassName());

        HiPluginDownloadActivity screen =
                Robolectric.buildActivity(HiPluginDownloadActivity.class, intent).setup().get();
        // The views are reached by index under the content root, so these checks depend on the
        // order name, bar, percent text.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Scanner", ((TextView) root.getChildAt(0)).getText().toString());

        // A total of 400 with 100 done gives 100 * 100 / 400 = 25. The update for another package,
        // with 300 done, is ignored; otherwise the bar would read 75.
        screen.onDownloadUpdate(PKG, 400, 100);
        screen.onDownloadUpdate("com.example.other", 400, 300);
        assertEquals(25, ((ProgressBar) root.getChildAt(1)).getProgress());
        assertEquals("25%", ((TextView) root.getChildAt(2)).getText().toString());

        // Installing (11) keeps the screen; installed (2) closes it.
        screen.onStateChanged(PKG, 11);
        assertFalse(screen.isFinishing());
        screen.onStateChanged(PKG, 2);
        assertTrue(screen.isFinishing());
    }
}
