/*
 * Checks how InComingCallReceiver picks a staff card for an incoming number. Overlay windows are
 * read back from Robolectric's shadow window manager and flattened to their texts by a depth-first
 * walk. Before each test, a fake log reporter is bound through a Messenger on the main looper and
 * records the what code of every message it receives. Each test calls findMatchingContact and
 * drains the main looper so a posted card appears. The after hook hides any card so windows don't
 * carry over between tests.
 */
package com.baidu.hi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.InComingLogic;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.services.LogReporterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A phone call rings in: of the staff the search found for the number, the first whose
 * highlighted mobile or phone is that number gets a card over the screen with name and department.
 */
@RunWith(RobolectricTestRunner.class)
public class InComingCallReceiverTest {

    /**
     * The department is derived from the name ("Dept Bob"), so the card's text can be checked
     * against both fields.
     */
    private static StaffSearchItem staff(long uid, String name, String mobile, String phone) {
        StaffSearchItem item = new StaffSearchItem();
        item.setUid(uid);
        item.setName(name);
        item.setDepartment("Dept " + name);
        item.setMobile(mobile);
        item.setPhone(phone);
        return item;
    }

    /**
     * Lists every view added through the window manager, which is where the overlay card goes.
     */
    private static List<View> shownWindows() {
        WindowManager windows = (WindowManager) HiApplication.context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /**
     * Collects texts depth first in child order; views that are neither TextView nor ViewGroup add
     * nothing, so the list follows the card's layout order.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What the log reporter process receives; here nothing is uploaded. */
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void bindLogReporter() {
        // The handler runs on the main looper, so reported fills only when the test idles that
        // looper.
        Messenger reporter = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add(msg.what);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LogReporterService.class), reporter.getBinder());
        // Grants the overlay permission the card is drawn with.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void hideCard() {
        InComingLogic.getInstance().hide();
    }

    @Test
    public void firstStaffWhoseHighlightedNumberMatchesGetsTheCard() {
        List<StaffSearchItem> found = Arrays.asList(
                // Only the highlighted field counts: the plain phone is the number, the mobile isn't.
                staff(1L, "Ann", "138<em>0000</em>2222", "13900001111"),
                staff(2L, "Bob", "<em>139-0000-1111</em>", null),
                staff(3L, "Cid", null, "<em>139 0000 1111</em>"));

        // Bob's highlight writes the number with dashes and Cid's with spaces; Bob is picked, so
        // separators inside the highlight do not block a match.
        new InComingCallReceiver().findMatchingContact("13900001111", found);
        shadowOf(Looper.getMainLooper()).idle();

        List<View> windows = shownWindows();
        // Exactly one window although Cid matches too: only the first match gets a card.
        assertEquals(1, windows.size());
        List<String> shown = new ArrayList<>();
        texts(windows.get(0), shown);
        // Name and department are the card's only texts, in that order.
        assertEquals(Arrays.asList("Bob", "Dept Bob"), shown);
        // The overlay permission and the shown card are reported as error logs (2).
        assertEquals(Arrays.asList(2, 2), reported);
    }

    @Test
    public void noCardWhenNoHighlightedNumberMatches() {
        // The highlighted mobile is a different number, so no card shows.
        new InComingCallReceiver().findMatchingContact("13900001111", Arrays.asList(
                staff(1L, "Ann", "<em>13800002222</em>", null)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shownWindows().isEmpty());
    }
}
