/*
 * Feeds pass-through messages straight to the receiver's callback, then reads the application's
 * next started activity to see whether the main screen was opened.
 */
package com.baidu.hi.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.hi.ui.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pass-through push from the Xiaomi channel is handed to the hybrid push manager: a pushed
 * voice call (type 0) brings the main screen up with the screen lit; other content, or a broken
 * message, opens nothing and doesn't reach the push SDK as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    /**
     * Only the content is set; every other field of the message keeps its default.
     */
    private static MiPushMessage message(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        return message;
    }

    @Test
    public void pushedVoiceCallBringsTheMainScreenUp() {
        Application app = RuntimeEnvironment.getApplication();
        new MiPushMessageReceiver().onReceivePassThroughMessage(app, message(
                "{\"type\":0,\"voip\":{\"type\":1,\"raw\":\"x\",\"cid\":7,\"id\":8,\"uid\":9}}"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("light_screen", false));
        // The intent is started from the application context rather than from an activity, which
        // on Android requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherPushesAndBrokenMessagesOpenNothing() {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessageReceiver receiver = new MiPushMessageReceiver();
        // Three inputs in one test: valid JSON with another type, text that isn't JSON, and a null
        // message. None may throw out of the callback.
        receiver.onReceivePassThroughMessage(app, message("{\"type\":1}"));
        receiver.onReceivePassThroughMessage(app, message("not json"));
        receiver.onReceivePassThroughMessage(app, null);

        // One null read covers all three calls, since any activity they started would be queued
        // here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
