/*
 * Puts LuckyMoneyDetailFragment in a bare host activity with a getter's details event in its
 * arguments, calls the presenter's onViewReady by hand, and reads the header views. The event has
 * to be in the arguments before the fragment is added. The view must exist before onViewReady
 * fills it, which is why commitNow comes before that call.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The details page of a packet someone else sent: once the list is ready it shows the sender's
 * name, the message, what the user got and how many envelopes were taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyDetailFragmentTest {

    /** The screen's host hands it swipe-back; this one takes the fragment and no touches. */
    public static class Host extends FragmentActivity implements BackHandler {
        public void setFragment(SwipeBackFragment fragment) { }
        /**
         * Returning false claims no touch for the fragment.
         */
        public boolean dispatchFragmentTouchEvent(android.view.MotionEvent ev) { return false; }
    }

    @Test
    public void getterSeesSenderMessageAmountAndProgress() {
        LuckyMoneyDetailsEvent event = new LuckyMoneyDetailsEvent();
        // The user is not the sender, the status is 2, 1 of 4 envelopes are taken and the user got
        // 1.50; the item array is empty.
        event.setSender(false);
        event.setStatus(2);
        event.setOpenedTotalMoneyNum(1);
        event.setSendTotalMoneyNum(4);
        event.setDisplayName("Li Lei");
        event.setMessage("Happy new year");
        event.setOpenedMoney("1.50");
        event.setDetailItems(new com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsItem[0]);
        Bundle args = new Bundle();
        // "parcelable_key" is the argument key the fragment reads its event from.
        args.putParcelable("parcelable_key", event);
        LuckyMoneyDetailFragment fragment = new LuckyMoneyDetailFragment();
        fragment.setArguments(args);

        FragmentActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment at once, so its view exists for the presenter call and the
        // lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ((LuckyMoneyDetailsPresenter) fragment.getPresenter()).onViewReady();

        android.view.View root = fragment.getView();
        assertEquals("Li Lei", ((TextView) root.findViewById(R.id.luckymoney_detail_name)).getText().toString());
        assertEquals("Happy new year", ((TextView) root.findViewById(R.id.luckymoney_detail_message)).getText().toString());
        assertEquals("1.50", ((TextView) root.findViewById(R.id.open_luckymoney_amount)).getText().toString());
        // The getter's ongoing text is filled with 1 taken of 4.
        assertEquals(String.format(activity.getString(R.string.multigetter_getter_ongoing_desc), 1, 4),
                ((TextView) root.findViewById(R.id.open_luckymoney_leading)).getText().toString());
    }
}
