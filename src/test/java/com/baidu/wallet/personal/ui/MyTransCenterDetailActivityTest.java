/*
 * Builds an unpaid transfer trade, opens the detail screen with it and checks the texts its
 * content view shows before and after clicks. collect gathers the TextViews under a view,
 * shownTexts keeps the non-empty ones actually on screen, and rowWith turns a label into the
 * clickable row around it. Each check after a click reads the tree anew, since clicks change what
 * is shown.
 */
package com.baidu.wallet.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade detail page shows the trade handed to it: the signed amount, state and fee in its
 * head, a row per detail, pay and close buttons for a transfer waiting to be paid, and the "more"
 * row that unfolds the trade type. Tapping the related-trade row asks the wallet service, whose
 * failure (it can't be reached here) is shown as a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTransCenterDetailActivityTest {

    /**
     * Walks depth-first in child order; a TextView, Button included, is taken whole and not
     * searched inside.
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
     * isShown() also needs every ancestor VISIBLE, so a label in a folded section is left out even
     * though the label itself is VISIBLE.
     */
    private static List<String> shownTexts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Climbs from the first exact match to the nearest view with a click listener, so the click
     * hits the whole row rather than its label.
     */
    private static View rowWith(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView view : views) {
            if (text.equals(view.getText().toString())) {
                View row = view;
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void unpaidTransferShowsItsDetailsAndRelatedQueryFailureIsShown() {
        TransOrderListResponse.TransDataBean trade = new TransOrderListResponse.TransDataBean();
        trade.order_type = 3;
        trade.order_subtype = 1;
        trade.state = 1;
        trade.state_name = "Waiting to pay";
        trade.behav = 1;
        trade.goods_amount = "100.00";
        trade.fee_amount = "2.00";
        trade.pay_url = "pay://order";
        trade.create_time = "2016-12-01 10:00";
        trade.order_no = "NO123";
        trade.trans_type_name = "Transfer";
        trade.relate_order = new TransOrderListResponse.RelateOrder();
        trade.relate_order.title = "Refund";
        trade.relate_order.query_desc = "See";

        // setup() takes the activity through create, start and resume, so its views are shown
        // before they are read.
        MyTransCenterDetailActivity screen = Robolectric.buildActivity(MyTransCenterDetailActivity.class,
                MyTransCenterDetailActivity.getStartIntent(RuntimeEnvironment.application, trade))
                .setup().get();
        View content = screen.findViewById(ResUtils.id(screen, "content_linear"));

        List<String> texts = shownTexts(content);
        // The head shows goods_amount "100.00" signed as "-100.00", and fee_amount "2.00" inside
        // "Fee 2.00 yuan".
        assertTrue(texts.contains("-100.00"));
        assertTrue(texts.contains("Waiting to pay"));
        assertTrue(texts.contains("Fee 2.00 yuan"));
        assertTrue(texts.contains("2016-12-01 10:00"));
        assertTrue(texts.contains("Pay now"));
        assertTrue(texts.contains("Close the trade"));
        // The type is absent here, so finding it after the click below proves the "more" row
        // unfolded it.
        assertFalse(texts.contains("Transfer"));

        rowWith(content, "更多交易详情").performClick();

        assertTrue(shownTexts(content).contains("Transfer"));
        assertTrue(shownTexts(content).contains("NO123"));

        rowWith(content, "Refund").performClick();
        // Runs the work the click left queued on the main looper before the toast is read.
        ShadowLooper.idleMainLooper();

        assertEquals("wallet service not available", ShadowToast.getTextOfLatestToast());
    }
}
