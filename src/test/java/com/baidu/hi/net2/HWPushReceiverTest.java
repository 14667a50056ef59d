/*
 * Passes the UTF-8 bytes of a voice-call push to the receiver's message callback with an empty
 * bundle, then checks its return value and the activity it starts.
 */
package com.baidu.hi.net2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.hi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * A message from the Huawei push channel is decoded as UTF-8 and handed to the hybrid push
 * manager: a pushed voice call (type 0) brings the main screen up with the screen lit.
 */
@RunWith(RobolectricTestRunner.class)
public class HWPushReceiverTest {

    @Test
    public void pushedVoiceCallBringsTheMainScreenUp() {
        Application app = RuntimeEnvironment.getApplication();
        byte[] msg = "{\"type\":0,\"voip\":{\"type\":1,\"raw\":\"x\",\"cid\":7,\"id\":8,\"uid\":9}}"
                .getBytes(StandardCharsets.UTF_8);

        // The call returns false, yet the message is still acted on, as the started activity below
        // shows.
        assertFalse(new HWPushReceiver().onPushMsg(app, msg, new Bundle()));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // light_screen defaults to false in this read, so only an intent that sets it to true
        // passes.
        assertTrue(started.getBooleanExtra("light_screen", false));
    }
}
