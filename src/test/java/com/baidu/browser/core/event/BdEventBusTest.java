/*
 * Registers a subscriber with the shared event bus, posts a string with the background thread
 * mode, and checks two things: that the subscriber's onEvent ran within five seconds, and that it
 * ran on a thread other than the main looper's. The finally block unregisters the subscriber, so
 * the singleton bus keeps no test object for later tests.
 */
package com.baidu.browser.core.event;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The event bus delivers a posted event to each subscriber on the thread the post names.
 */
@RunWith(RobolectricTestRunner.class)
public class BdEventBusTest {

    /**
     * Records the thread onEvent ran on and releases its one-count latch. The field is volatile
     * because it is written on the delivering thread and read on the test thread after await.
     */
    public static class Subscriber {
        final CountDownLatch heard = new CountDownLatch(1);
        volatile Thread thread;

        public void onEvent(String event) {
            thread = Thread.currentThread();
            heard.countDown();
        }
    }

    @Test
    public void aBackgroundPostRunsOffTheMainThread() throws InterruptedException {
        Subscriber subscriber = new Subscriber();
        BdEventBus.getsInstance().register(subscriber);
        try {
            BdEventBus.getsInstance().post("hello", BdEventBus.THREAD_BACKGROUND);
            assertTrue(subscriber.heard.await(5, TimeUnit.SECONDS));
            assertNotSame(Looper.getMainLooper().getThread(), subscriber.thread);
        } finally {
            BdEventBus.getsInstance().unregister(subscriber);
        }
    }
}
