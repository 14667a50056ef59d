/*
 * Opens the balance history. Its first request fails, so the test checks that the tabs and pager
 * are hidden and that the no-network page shows with its texts. It then taps reload and checks
 * that the page comes back. Two helpers walk the view tree to gather every TextView, and the texts
 * that are visible and non-empty, under a root.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The balance history asks the wallet service for the first page of the "all" tab; when the
 * service can't be reached (as here) it hides the tabs and pager and shows the no-network page,
 * whose reload button asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceTransActivityTest {

    /**
     * Walks the tree depth first. Button is a TextView, so buttons are collected too, and nothing
     * below a TextView is searched.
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
     * Checks each view's own visibility only, so a visible text inside a hidden parent still
     * counts.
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

    @Test
    public void unreachableServiceShowsNoNetworkPageAndReloadAsksAgain() {
        BalanceTransActivity screen = Robolectric.buildActivity(BalanceTransActivity.class).setup().get();
        // Runs the callbacks posted to the main looper, including the failed request's handling,
        // before anything is checked.
        ShadowLooper.idleMainLooper();

        View empty = screen.findViewById(ResUtils.id(screen, "wallet_personal_record_reload_view"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(ResUtils.id(screen, "bd_wallet_viewPager")).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ResUtils.id(screen, "table_layout")).getVisibility());
        assertTrue(shownTexts(empty).contains("Network unavailable"));
        assertTrue(shownTexts(empty).contains("Check the network settings and try again"));
        TextView allTab = (TextView) screen.findViewById(ResUtils.id(screen, "wallet_balance_trans_all"));
        // The "all" tab is the one that starts selected, and it says so through its content
        // description.
        assertEquals("All已选中", allTab.getContentDescription().toString());

        Button reload = null;
        List<TextView> views = new ArrayList<>();
        collect(empty, views);
        for (TextView view : views) {
            // Keeps the last visible Button found. If there is none, reload stays null and the
            // next line throws.
            if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
                reload = (Button) view;
            }
        }
        assertEquals("Reload", reload.getText().toString());
        // The page is hidden first, so that seeing it visible again proves the reload's own
        // failure showed it.
        empty.setVisibility(View.GONE);
        reload.performClick();
        // The reload's request fails the same way and is handled on the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(shownTexts(empty).contains("Network unavailable"));
    }
}
