/*
 * Runs LuckyMoneyDetailsPresenter against a recording view: the view hands over the event, the
 * presenter picks sender or getter text, and passes that text back. init gives the presenter the
 * application for string resources. attachView must come before onViewReady, which reads the event
 * from the view.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The details screen's summary: a sender of an ongoing packet sees how many of the envelopes and
 * how much of the money were taken; a getter gets the getter's text.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyDetailsPresenterTest {

    /**
     * Keeps the event to hand over and records the texts and the over flag it receives; loading,
     * toasts and panels do nothing.
     */
    static class View implements LuckyMoneyDetailsPresenter.DetailsView {
        LuckyMoneyDetailsEvent event;
        String senderDesc;
        String getterDesc;
        boolean over;

        public void showLoading() { }
        public void showLoading(boolean force) { }
        public void hideLoading() { }
        public void showToast(String message) { }
        public void showSenderPanel() { }
        public void hideSenderPanel() { }
        public LuckyMoneyDetailsEvent getDetailsEvent() { return event; }
        public void showSenderDetails(LuckyMoneyDetailsEvent e, String desc, boolean o) { senderDesc = desc; over = o; }
        public void showGetterDetails(LuckyMoneyDetailsEvent e, String desc) { getterDesc = desc; }
    }

    @Test
    public void senderOfOngoingPacketSeesTakenOfTotal() {
        LuckyMoneyDetailsEvent event = new LuckyMoneyDetailsEvent();
        event.setSender(true);
        event.setStatus(2);
        event.setOpenedTotalMoneyNum(2);
        event.setSendTotalMoneyNum(5);
        event.setOpenedTotalMoney("3.00");
        // The sender of a status 2 packet, with 2 of 5 envelopes and 3.00 of 10.00 taken.
        event.setSendTotalMoney("10.00");
        View view = new View();
        view.event = event;

        LuckyMoneyDetailsPresenter presenter = new LuckyMoneyDetailsPresenter();
        presenter.init(RuntimeEnvironment.application);
        presenter.attachView(view);
        presenter.onViewReady();

        String expected = String.format(RuntimeEnvironment.application.getString(
                com.baidu.hi.email.R.string.multigetter_sender_ongoing_desc), 2, 5, "3.00", "10.00");
        assertEquals(expected, view.senderDesc);
        // Status 2 is passed on as not over.
        assertFalse(view.over);
        // Only the sender text is given; the getter path is not taken.
        assertNull(view.getterDesc);
    }
}
