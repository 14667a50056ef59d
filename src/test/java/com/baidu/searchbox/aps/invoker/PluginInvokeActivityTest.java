/*
 * Runs a subclass of the invoke activity that records what the host hooks receive. Each test
 * builds the activity with the same call intent and sets whether the host accepts the call. It
 * then checks that the hook saw the package, method, from, params and the host's own argument, and
 * that the activity finishes either way.
 */
package com.baidu.searchbox.aps.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.searchbox.aps.invoker.helper.PluginInvokeActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The see-through invoke activity reads the plugin call from its intent, lets the host take it,
 * else invokes the plugin (none is installed here), and finishes either way.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginInvokeActivityTest {

    /**
     * These are static because Robolectric creates the activity instance itself, so the hooks can
     * only report back through shared state. Each test clears seen before it starts.
     */
    static final List<String> seen = new ArrayList<String>();
    /**
     * This is the value handleActionInHost returns. True means the host took the call; false lets
     * the activity go on to invoke the plugin.
     */
    static boolean hostTakes;

    /**
     * The class is public and static so that Robolectric can create it from its class.
     */
    public static class HostInvokeActivity extends PluginInvokeActivity {
        @Override
        protected Object[] parseExtraInHost(Intent intent) {
            // The array returned here is what reaches handleActionInHost as extra, so extra[0] is
            // "x".
            return new Object[]{intent.getStringExtra("host_arg")};
        }

        @Override
        protected boolean handleActionInHost(Intent intent, PluginInvokeActivityHelper.BaseExtra baseExtra,
                Object[] extra) {
            // The fields are joined with single spaces. With the intent below this gives
            // "com.example.plugin open chat {\"id\":1} x".
            seen.add(baseExtra.packageName + " " + baseExtra.methodName + " " + baseExtra.from + " "
                    + baseExtra.params + " " + extra[0]);
            return hostTakes;
        }
    }

    private static Intent invoke() {
        return new Intent()
                .putExtra(PluginInvokeActivityHelper.EXTRA_PACKAGE_NAME, "com.example.plugin")
                .putExtra(PluginInvokeActivityHelper.EXTRA_METHOD_NAME, "open")
                .putExtra(PluginInvokeActivityHelper.EXTRA_FROM, "chat")
                .putExtra(PluginInvokeActivityHelper.EXTRA_PARAMS, "{\"id\":1}")
                .putExtra("host_arg", "x");
    }

    @Test
    public void hostTakesTheCallAndActivityFinishes() {
        seen.clear();
        hostTakes = true;
        HostInvokeActivity activity = Robolectric.buildActivity(HostInvokeActivity.class, invoke()).setup().get();

        assertEquals(1, seen.size());
        assertEquals("com.example.plugin open chat {\"id\":1} x", seen.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callToUninstalledPluginStillFinishes() {
        seen.clear();
        hostTakes = false;
        // With the host declining, the activity tries the plugin itself. No plugin is installed,
        // yet it must still finish.
        HostInvokeActivity activity = Robolectric.buildActivity(HostInvokeActivity.class, invoke()).setup().get();

        assertEquals(1, seen.size());
        assertTrue(activity.isFinishing());
    }
}
