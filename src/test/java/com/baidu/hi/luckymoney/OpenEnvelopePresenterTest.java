/*
 * Drives `OpenEnvelopePresenter` directly through a hand-written `OpenEnvelopeView` that records
 * only what `changeFragment` and `showOpenSuccess` receive. The presenter is initialised with the
 * application and attached to the view. A successful `LuckyMoneyDetailsEvent` is then delivered
 * with no open ever started. The test expects a fragment change carrying that very event object,
 * no open-success call, and the presenter not marked opened.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Parcelable;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyOpenEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A details answer that arrives with no open pending (a packet already opened) turns the open
 * screen to the details page with that answer, and is not shown as an open result.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenEnvelopePresenterTest {

    /**
     * Stub view in which every callback is a no-op except the three recorded fields. `fragment`
     * starts at -1, so a missing `changeFragment` call fails the type check.
     */
    static class View implements OpenEnvelopeView {
        int fragment = -1;
        Parcelable shown;
        boolean openShown;

        public void showLoading() { }
        public void showLoading(boolean force) { }
        public void hideLoading() { }
        public void showToast(String message) { }
        public void startOpenAnimation() { }
        public void stopOpenAnimation() { }
        public void showOpenSuccess() { openShown = true; }
        public void resetOpen() { }
        public void finishPage() { }
        public void clearItems() { }
        public void refreshItems() { }
        /**
         * Returns a fresh, unfilled event on every call, so the presenter reads no packet data
         * from the view.
         */
        public LuckyMoneyTryOpenEvent getOpenEvent() { return new LuckyMoneyTryOpenEvent(); }
        public void bindOpenEvent(LuckyMoneyOpenEvent event) { }
        public void changeFragment(int type, Parcelable parcelable) { fragment = type; shown = parcelable; }
        public void showErrorDialog(String errMsg) { }
    }

    @Test
    public void detailsAnswerWithNoOpenPendingShowsTheDetailsPage() {
        OpenEnvelopePresenter presenter = new OpenEnvelopePresenter();
        presenter.init(RuntimeEnvironment.application);
        View view = new View();
        presenter.attachView(view);

        LuckyMoneyDetailsEvent details = new LuckyMoneyDetailsEvent();
        details.setSuccess(true);
        presenter.onQueryLuckyMoneyDetailResponse(details);

        // `changeFragment` must have been called with type 3. `assertSame` requires the delivered
        // event instance itself to be passed on, not an equal copy.
        assertEquals(3, view.fragment);
        assertSame(details, view.shown);
        assertFalse(view.openShown);
        assertFalse(presenter.isOpened());
    }
}
