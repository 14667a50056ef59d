/*
 * Opens the cash-back page, whose first request fails, and checks the toast, the empty view and
 * the reload button. It then taps reload and passes an answer to handleResponse directly. The test
 * checks that the total shows, that the list replaces the empty view, and that each row gets its
 * sign from behav. The helpers find views by name, search for a visible button, and build one list
 * row through the adapter.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.balance.datamodel.CashBackAccumulateInfoResponse;
import com.baidu.wallet.base.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cash-back page asks the wallet service for the records; when it can't be reached it says so
 * and offers a reload; the records the service answers are listed under their total, money in
 * with a plus and money out with a minus.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBackAccumulateActivityTest {

    /**
     * Resolves the id with the root's own context, so this works for list rows as well as for the
     * window.
     */
    private static View find(View root, String name) {
        return root.findViewById(ResUtils.id(root.getContext(), name));
    }

    /**
     * Searches depth first and returns the first visible Button, or null. A Button is checked
     * before any ViewGroup.
     */
    private static Button visibleButton(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = visibleButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every record gets the same date, so rows differ only in amount, direction and remark.
     */
    private static CashBackAccumulateInfoResponse.CashBackItem record(String amount, int behav, String remark) {
        CashBackAccumulateInfoResponse.CashBackItem item = new CashBackAccumulateInfoResponse.CashBackItem();
        item.amount = amount;
        item.behav = behav;
        item.remark = remark;
        item.date = "12-01 10:00";
        return item;
    }

    private static String rowText(ListView list, int position, String name) {
        // A null convertView makes the adapter build a fresh row each time, so nothing carries
        // over from an earlier row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) find(row, name)).getText().toString();
    }

    @Test
    public void unreachableServiceOffersReloadAndAnsweredRecordsAreListed() {
        CashBackAccumulateActivity screen = Robolectric.buildActivity(CashBackAccumulateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the wallet service can't be reached here
        View root = screen.getWindow().getDecorView();
        View emptyView = find(root, "wallet_transfer_empty_view");
        PullToRefreshListView container = (PullToRefreshListView) find(root, "bd_wallet_pull_up_view");
        // A failed request shows the no-network toast and also swaps the list for the empty view.
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, container.getVisibility());
        Button reload = visibleButton(emptyView);
        assertEquals("Reload", reload.getText().toString());

        reload.performClick();
        CashBackAccumulateInfoResponse answer = new CashBackAccumulateInfoResponse();
        answer.total_amount = "9.50";
        answer.total_count = 2;
        answer.detail = new CashBackAccumulateInfoResponse.CashBackItem[] {
                record("12.50", 2, "Shopping cash back"), record("3.00", 1, "Refund deducted")};
        // The answer goes in through handleResponse, the same entry the page's request uses. The 6
        // and the empty string are passed through as they are.
        screen.handleResponse(6, answer, "");

        // The total shown is total_amount as given, not a sum the page works out from the rows.
        assertEquals("9.50", ((TextView) find(root, "bd_wallet_balance")).getText().toString());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, emptyView.getVisibility());
        ListView list = container.getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        // behav 2 shows with a plus and behav 1 with a minus, so 12.50 and 3.00 come out as
        // "+12.50 yuan" and "-3.00 yuan".
        assertEquals("+12.50 yuan", rowText(list, 0, "baizhuanfen_score"));
        assertEquals("Shopping cash back", rowText(list, 0, "banzhuanfen_action_desc"));
        assertEquals("-3.00 yuan", rowText(list, 1, "baizhuanfen_score"));
    }
}
