/*
 * Subscribes two listeners to the shared event centre, feeds a page start and finish through the
 * kernel's page client, and checks what each listener recorded. The centre is platform-wide state,
 * so the subscriptions are removed in a finally block whatever the asserts do. Direct deliveries
 * are checked straight after the callbacks. The asynchronous copy appears only after the main
 * looper's fake clock is advanced.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdWebPageEventArgs;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.SailorWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A kernel page's events go out through the event centre: each listener subscribed to an event
 * hears it at once, and the delayed copy a little later; a listener turned off hears nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BdSailorEventCenterTest {

    /**
     * Records each delivery as text so the order can be compared as one string: "<id> <url>" for
     * direct calls and "later <id> <url>" for asynchronous ones. Both callbacks cast the args to
     * BdWebPageEventArgs, so it suits only page events.
     */
    private static class Listener implements SailorEventListener {
        final List<String> heard = new ArrayList<>();
        /**
         * The switch the test turns off to show that a subscribed but disabled listener gets
         * nothing.
         */
        boolean enabled = true;

        @Override
        public void onSailorEventReceived(int eventId, BdSailorEventArgs<?> args) {
            heard.add(eventId + " " + ((BdWebPageEventArgs<?>) args).getUrl());
        }

        @Override
        public void onSailorAsyncEventReceived(int eventId, BdSailorEventArgs<?> args) {
            heard.add("later " + eventId + " " + ((BdWebPageEventArgs<?>) args).getUrl());
        }

        @Override
        public boolean isEnable() {
            return enabled;
        }

        @Override
        public EventIntent getEventIntent() {
            return null;
        }
    }

    @Test
    public void aPagesStartAndFinishReachTheSubscribedListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailor.getInstance().init(activity);
        BdWebView view = new BdWebView(activity);
        activity.setContentView(view);
        view.setWebViewClient(new SailorWebViewClient());
        Listener listener = new Listener();
        Listener off = new Listener();
        off.enabled = false;
        BdSailorEventCenter centre = BdSailorPlatform.getEventCenter();
        // The working listener takes both start and finish, while the disabled one takes only
        // finish.
        centre.subscribeEvent(BdSailorEventCenter.EVENT_WEBPAGE_ON_PAGE_STARTED, listener);
        centre.subscribeEvent(BdSailorEventCenter.EVENT_WEBPAGE_ON_PAGE_FINISHED, listener);
        centre.subscribeEvent(BdSailorEventCenter.EVENT_WEBPAGE_ON_PAGE_FINISHED, off);
        try {
            shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/a", null);
            shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/a");
            // Only the two direct deliveries are in the list at this point, in callback order; the
            // assert also pins the ids, 5 for page started and 10 for page finished.
            assertEquals("[5 https://example.com/a, 10 https://example.com/a]", listener.heard.toString());

            // Advances main-looper time by 150 ms so the delayed copy of the finish event runs;
            // its entry lands third, after the two direct ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertEquals("later 10 https://example.com/a", listener.heard.get(2));
            // The disabled listener stays empty across both the direct and the delayed delivery.
            assertEquals(0, off.heard.size());
        } finally {
            centre.cancelSubscribeEvent(BdSailorEventCenter.EVENT_WEBPAGE_ON_PAGE_STARTED, listener);
            centre.cancelSubscribeEvent(BdSailorEventCenter.EVENT_WEBPAGE_ON_PAGE_FINISHED, listener);
            centre.cancelSubscribeEvent(BdSailorEventCenter.EVENT_WEBPAGE_ON_PAGE_FINISHED, off);
        }
    }
}
