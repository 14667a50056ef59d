/*
 * Exercises ProxyEnvironment's static entry points through Robolectric's shadow application, which
 * records started activities and sent broadcasts. The first test follows a launch from enterProxy
 * through the pending-intent queue to RootActivity and the failed load. The second gives
 * launchIntent a loaded action for a package that has a queue but no environment. The third
 * round-trips queued intents through the JSON helpers. Queues are keyed by package, and each test
 * uses a distinct package name.
 */
package com.baidu.megapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.baidu.megapp.proxy.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Launching a plugin activity: the first launch queues the intent and starts the root activity,
 * which loads the plugin; as no plugin is installed here, the load fails, the queue is dropped
 * and the root activity finishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProxyEnvironmentTest {

    /**
     * Builds an explicit intent that names a plugin package and class; nothing resolves it against
     * installed packages.
     */
    private static Intent pluginIntent(String packageName, String activity) {
        return new Intent().setComponent(new ComponentName(packageName, activity));
    }

    @Test
    public void launchOfUninstalledPluginQueuesThenRootActivityDropsQueueAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.example.plugin.notes";

        ProxyEnvironment.enterProxy(app, pluginIntent(pkg, pkg + ".MainActivity"));
        // The root intent carries FLAG_ACTIVITY_NEW_TASK because it is started from the
        // application context rather than from an activity.
        Intent root = shadowOf(app).getNextStartedActivity();
        assertNotNull(root);
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        assertEquals(pkg, root.getStringExtra("megapp_extra_target_pacakgename"));
        assertEquals(pkg + ".MainActivity", root.getStringExtra("megapp_extra_target_redirect_activity"));
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The original intent now waits in the package's queue until the plugin loads.
        assertTrue(ProxyEnvironment.hasCachedIntents(app, pkg));

        // A second launch while the first is pending only joins the queue.
        ProxyEnvironment.enterProxy(app, pluginIntent(pkg, pkg + ".EditActivity"));
        // While a queue exists for the package, no second RootActivity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity activity = Robolectric.buildActivity(RootActivity.class, root).setup().get();
        // Waits up to 100 rounds of 20 ms, about two seconds, idling the main looper each round so
        // posted results run, and stops as soon as the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // After the failed load, both the queue and the loaded state for the package are cleared.
        assertFalse(ProxyEnvironment.hasCachedIntents(app, pkg));
        assertFalse(ProxyEnvironment.isLoaded(pkg));
    }

    @Test
    public void loadedBroadcastReportsMissingEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.example.plugin.mail";
        // The queue is put in place directly, without enterProxy, so launchIntent meets a pending
        // package with no environment.
        ProxyEnvironment.putCachedIntents(pkg, new java.util.ArrayList<Intent>());

        Intent loaded = pluginIntent(pkg, pkg + ".Receiver").setAction("com.baidu.megapp.action.TARGET_LOADED");
        // With no environment for the package, launchIntent returns false, drops the queue and
        // broadcasts the loaded action with a status code.
        assertFalse(ProxyEnvironment.launchIntent(app, loaded));

        assertFalse(ProxyEnvironment.hasCachedIntents(app, pkg));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.baidu.megapp.action.TARGET_LOADED", broadcast.getAction());
        // The broadcast has no component and is limited to the app's own package.
        assertNull(broadcast.getComponent());
        assertEquals(app.getPackageName(), broadcast.getPackage());
        // The status code is compared exactly as sent; 0 is only the default for a missing extra.
        assertEquals(-1000000, broadcast.getIntExtra("megapp_extra_target_loaded_status_code", 0));
        assertEquals(pkg, broadcast.getStringExtra("megapp_extra_target_pacakgename"));
    }

    @Test
    public void queuedIntentsTravelAsJsonAndBadEntriesAreSkipped() {
        Intent a = pluginIntent("com.example.p", "com.example.p.A").putExtra("n", 1);
        Intent b = pluginIntent("com.example.p", "com.example.p.B").setAction(Intent.ACTION_VIEW);
        // parseIntents reads a JSON array of intent URI strings; both the extra on the first
        // intent and the action on the second survive the round trip.
        List<Intent> back = ProxyEnvironment.parseIntents(ProxyEnvironment.intentsToJson(Arrays.asList(a, b)));
        assertEquals(2, back.size());
        assertEquals("com.example.p.A", back.get(0).getComponent().getClassName());
        assertEquals(1, back.get(0).getIntExtra("n", 0));
        assertEquals(Intent.ACTION_VIEW, back.get(1).getAction());

        // An entry that can't be parsed as an intent URI is skipped without failing the list, so
        // one of the two entries survives.
        assertEquals(1, ProxyEnvironment.parseIntents("[\"" + a.toUri(0) + "\", \"#Intent;bad\"]").size());
        // Text that isn't JSON gives an empty list, while a null list gives null JSON.
        assertEquals(0, ProxyEnvironment.parseIntents("not json").size());
        assertNull(ProxyEnvironment.intentsToJson(null));
    }
}
