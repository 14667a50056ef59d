/*
 * Registers a listener for "ev_withdraw_exit" on the shared event bus, then opens the result page
 * without a withdrawal answer. The test expects exactly one such event, and expects the page to
 * finish. The listener is unregistered after each test, so the bus does not keep it into the next
 * one.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.apollon.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The withdrawal result page tells the other withdrawal pages to close ("ev_withdraw_exit"); when no
 * withdrawal answer was left for it, it has nothing to show and closes too.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawResultActivityTest {

    /** Stands for a withdrawal page waiting to close. */
    public static class WithdrawPage {
        /**
         * Holds the key of each event this page received, in the order they came.
         */
        final List<String> events = new ArrayList<>();

        public void onModuleEvent(EventBus.Event event) {
            events.add(event.mEventKey);
        }
    }

    private final WithdrawPage page = new WithdrawPage();

    /**
     * EventBus.getInstance() is shared across tests, so a page left registered would keep getting
     * events from later tests.
     */
    @After
    public void unregister() {
        EventBus.getInstance().unregister(page);
    }

    @Test
    public void resultPageWithoutAnAnswerClosesTheWithdrawalPagesAndItself() {
        // The listener is registered for the exit key on the main thread before the activity
        // starts, so it catches the event that is sent during setup.
        EventBus.getInstance().register(page, "ev_withdraw_exit", 0, EventBus.ThreadMode.MainThread);

        WithdrawResultActivity screen = Robolectric.buildActivity(WithdrawResultActivity.class).setup().get();
        // Exactly one event means the exit is sent once, even though the page then closes itself
        // as well.
        assertEquals(1, page.events.size());
        assertEquals("ev_withdraw_exit", page.events.get(0));
        assertTrue(screen.isFinishing());
    }
}
