/*
 * Registers one main-looper Handler with the UIEvent singleton before each test and removes it
 * after. Each test sends events and then drains the main looper so delivery happens on the test
 * thread. The handler keeps copies of what it receives, and the assertions read ids back through
 * UIEvent's own getters, so the test does not depend on how obj is packed.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Logic code tells screens what happened through UIEvent: every registered handler gets its own
 * message; an id travels as obj and is read back with getContextId/getGroupId, a Bundle as data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UIEventDispatchTest {
    private final List<Message> received = new ArrayList<>();
    private final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message once handleMessage returns, so a copy is kept; storing
            // msg itself would leave fields reset by the time the asserts run.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            received.add(copy);
        }
    };

    @Before
    public void register() {
        UIEvent.getInstance().register(screen);
    }

    @After
    public void unregister() {
        UIEvent.getInstance().unregister(screen);
    }

    @Test
    public void idsArgsAndBundlesReachTheScreen() {
        Bundle data = new Bundle();
        data.putString("keyword", "abc");

        UIEvent.getInstance().sendLongEvent(12306, 42L);
        UIEvent.getInstance().sendEventWithArg(99, 7);
        UIEvent.getInstance().sendEventWithData(65539, data);
        // The sends only enqueue messages; idling the main looper delivers all three in order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, received.size());
        assertEquals(12306, received.get(0).what);
        // The id passed to sendLongEvent comes back through getContextId.
        assertEquals(42L, UIEvent.getInstance().getContextId(received.get(0)));
        assertEquals(7, received.get(1).arg1);
        // An event sent with only an int argument carries no id, and getGroupId gives -1 for it.
        assertEquals(-1L, UIEvent.getInstance().getGroupId(received.get(1)));
        assertEquals("abc", received.get(2).getData().getString("keyword"));
        // A Bundle travels as the message data and leaves obj null.
        assertNull(received.get(2).obj);
    }

    @Test
    public void anUnregisteredScreenHearsNothing() {
        // Unregistered before sending; the @After unregister then runs again on a handler that is
        // already removed.
        UIEvent.getInstance().unregister(screen);
        UIEvent.getInstance().sendEvent(26);
        shadowOf(Looper.getMainLooper()).idle();

        // Even after idling, nothing reached the handler.
        assertTrue(received.isEmpty());
    }
}
