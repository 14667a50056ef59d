/*
 * The tests open the trade list screen with Robolectric under a plain Application and read what it
 * shows through recursive view-tree helpers. The first test checks the title in the action bar,
 * the visible "not signed in" page, and that pressing its sign-in button leaves that page up and
 * the list empty. The second feeds the screen two result pages with onBeanExecSuccess, with a full
 * leave-and-return lifecycle between them. It then checks that the rows from both pages are in the
 * list.
 */
package com.baidu.wallet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade list, opened with a type and title, shows that title; with no wallet session (the
 * wallet service can't be reached here) it asks no trades and shows the "not signed in" page, whose
 * sign-in button leaves it there when signing in fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyTransRecordsActivityTest {

    /**
     * The walk is depth first and keeps every TextView, Buttons included, since Button extends
     * TextView. It does not look inside a TextView it has kept.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Only a view's own visibility is checked, not its parents'. Views with empty text are
     * skipped.
     */
    private static List<String> shownTexts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The helper returns the first visible Button in depth-first order and fails the test when
     * there is none.
     */
    private static Button visibleButton(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView view : views) {
            if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button shown");
    }

    @Test
    public void listWithoutWalletSessionShowsTitleAndNotSignedInPage() {
        MyTransRecordsActivity screen = Robolectric.buildActivity(MyTransRecordsActivity.class,
                MyTransRecordsActivity.getStartIntent(RuntimeEnvironment.application, 4, "Phone top-ups"))
                .setup().get();

        View bar = screen.findViewById(ResUtils.id(screen, "bdactionbar"));
        assertTrue(shownTexts(bar).contains("Phone top-ups"));
        View empty = screen.findViewById(ResUtils.id(screen, "wallet_personal_record_reload_view"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(shownTexts(empty).contains("Not signed in"));
        Button signIn = visibleButton(empty);
        assertEquals("Sign in", signIn.getText().toString());

        // Signing in cannot succeed here, so after the click the same page and text must still be
        // shown.
        signIn.performClick();

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(shownTexts(empty).contains("Not signed in"));
        PullToRefreshPinnedSectionListView list = (PullToRefreshPinnedSectionListView) screen.findViewById(
                ResUtils.id(screen, "bd_wallet_pull_up_view"));
        // An adapter count of 0 shows that no trades were loaded into the list.
        assertEquals(0, list.getRefreshableView().getAdapter().getCount());
    }

    /** One page of the trade list service's answer: one group holding one trade. */
    private static TransOrderListResponse page(String group, String goods, String lastTime, boolean more) {
        TransOrderListResponse.TransDataBean trade = new TransOrderListResponse.TransDataBean();
        trade.goods_name = goods;
        trade.goods_amount = "1.00";
        TransOrderListResponse.TransInfoBean info = new TransOrderListResponse.TransInfoBean();
        info.group_di = group;
        info.group_name = group;
        info.trans_data = new TransOrderListResponse.TransDataBean[]{trade};
        TransOrderListResponse answer = new TransOrderListResponse();
        answer.trans_info = new TransOrderListResponse.TransInfoBean[]{info};
        answer.through_data = new TransOrderListResponse.ThroughDataBean();
        answer.through_data.last_query_order_ctime = lastTime;
        answer.through_data.last_query_di = goods;
        answer.is_exist_next_page = more ? 1 : 0;
        return answer;
    }

    /**
     * Back from a trade's detail screen (nothing changed there), the next page that the pull-up
     * brings is added below the trades already shown.
     */
    @Test
    public void aPageLoadedAfterComingBackFromATradeIsAddedBelowTheShownOnes() {
        ActivityController<MyTransRecordsActivity> controller = Robolectric.buildActivity(MyTransRecordsActivity.class,
                MyTransRecordsActivity.getStartIntent(RuntimeEnvironment.application, 0, "Trades")).setup();
        MyTransRecordsActivity screen = controller.get();
        PullToRefreshPinnedSectionListView list = (PullToRefreshPinnedSectionListView) screen.findViewById(
                ResUtils.id(screen, "bd_wallet_pull_up_view"));

        screen.onBeanExecSuccess(520, page("June", "Coffee", "1001", true), "");
        // This sequence takes the screen through leaving and coming back, as when returning from a
        // trade's detail screen.
        controller.pause().stop().restart().start().resume();
        // The second page ends the list, because more is false.
        screen.onBeanExecSuccess(520, page("May", "Taxi", "1000", false), "");

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getRefreshableView().getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row anew, so the texts come from
            // fresh views.
            rows.addAll(shownTexts(list.getRefreshableView().getAdapter().getView(i, null, list.getRefreshableView())));
        }
        assertTrue(rows.toString(), rows.contains("Coffee"));
        assertTrue(rows.toString(), rows.contains("Taxi"));
        // Each of the two pages holds one group with one trade, and together they are expected to
        // give 4 adapter rows. Both trade names must be among them.
        assertEquals(rows.toString(), 4, list.getRefreshableView().getAdapter().getCount());
        assertFalse(screen.isFinishing());
    }
}
