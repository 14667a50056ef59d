/*
 * Checks that WebAppUpdater reports a failed version check to the handler set with setUIHandler.
 * The handler records each message's what in messages on the main looper. The test sends a version
 * answer straight into the updater's listener, then idles that looper so the posted message is
 * handled. The updater is a shared instance that keeps its handler between tests, so tearDown
 * clears it.
 */
package com.baidu.hi.webapp.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The download screen hears how an app's update goes: the server's version answer arrives through
 * the download manager's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAppUpdaterTest {

    private final List<Integer> messages = new ArrayList<>();

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @After
    public void tearDown() {
        // Clearing the shared instance's handler stops this handler, and its list, from receiving
        // messages sent by later tests.
        WebAppUpdater.getInstance().setUIHandler(null);
    }

    @Test
    public void anErrorAnswerOfTheVersionCheckFailsTheUpdate() {
        WebAppUpdater updater = WebAppUpdater.getInstance();
        updater.setUIHandler(uiHandler);

        updater.listener.onReceive("app1", "https://apps.example.invalid/upgrade?version=3", "{\"ec\":7}");
        // Messages reach handleMessage only once the main looper runs, so the list is read after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, messages.size());
        // Exactly one message comes back for the answer whose body carries ec 7, and its what is
        // 102.
        assertEquals(102, (int) messages.get(0));
    }
}
