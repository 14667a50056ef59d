/*
 * Checks the shared bus from OttoBus.get(). A subscriber with an @Subscribe method for String
 * receives posts until it is unregistered, and a post from a worker thread throws
 * IllegalStateException. The bus outlives each test, so the subscriber registered here is
 * unregistered again.
 */
package com.baidu.hi.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The one event bus of the process: subscribers get what is posted while registered, and the bus
 * may be used from the main thread only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OttoBusTest {

    /**
     * Otto delivers each posted String to onEvent by its parameter type, and received keeps the
     * events in order.
     */
    static class Subscriber {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            received.add(event);
        }
    }

    @Test
    public void registeredSubscriberGetsPostedEventsUntilUnregistered() {
        Subscriber subscriber = new Subscriber();
        OttoBus.get().register(subscriber);
        OttoBus.get().post("first");
        OttoBus.get().unregister(subscriber);
        // Posted after unregister, so it must not reach the list.
        OttoBus.get().post("second");

        assertEquals(1, subscriber.received.size());
        assertEquals("first", subscriber.received.get(0));
    }

    @Test
    public void postingOffTheMainThreadIsRefused() throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OttoBus.get().post("from a worker");
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        worker.start();
        worker.join();

        assertNotNull(failure.get());
        assertTrue(failure.get() instanceof IllegalStateException);
    }
}
