/*
 * Runs the tutorial-tip loop from the sign-in to the tap that closes the bubble. A loopback
 * service answers the tutorial list with one point: type 2, valid from an hour before now to an
 * hour after, frequency 2 and one text. After the sign-in the corp id is set, and an answer to the
 * pending first-page request for list type 7 is fed in; this starts the tutorial fetch. Once the
 * config is stored the main screen is set up, the tip view is found over tab1 and tapped. The tip
 * must leave the screen and the point's shown count must reach 1.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.PreferenceUtil;
import com.baidu.hi.widget.showcase.target.ShowcaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * The tutorial's tips: once the sign-in's first page of recent chats is in, the program asks the
 * server for its tutorial; a tips point of the main screen's first tab shows, once the main screen
 * shows, as a bubble with its text over that tab; a tap closes it, and the point is counted shown.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTipsTest {

    /**
     * Kept in a field so tearDown can close it even when the test fails.
     */
    private LoopbackAppService service;

    @After
    public void tearDown() {
        if (service != null) {
            service.close();
        }
        PeopleScreens.signOut();
    }

    @Test
    public void aTipOfTheFirstTabShowsOverItUntilTapped() throws Exception {
        long now = System.currentTimeMillis();
        service = new LoopbackAppService().alsoServes("log.im.example");
        // startTime and endTime are now − 3600000 and now + 3600000, one hour either side, and
        // frequencyCurrent 0 is below frequency 2, so the point is due to show.
        service.answer("/api/burypoint/list", "{\"code\":200,\"md5\":\"t1\",\"timestamp\":1,\"points\":[{"
                + "\"uniqueId\":\"u1\",\"timestamp\":1,\"buryId\":\"A1\",\"startTime\":" + (now - 3600000L)
                + ",\"endTime\":" + (now + 3600000L) + ",\"frequency\":2,\"frequencyCurrent\":0,\"type\":2,"
                + "\"needResource\":1,\"resource\":{\"texts\":[\"Your chats are here\"]}}]}");
        ActivityController<MainActivity> screen = PeopleScreens.mainScreenAfterLogin();
        // A corp member's sign-in has its first page of recent chats (the latest contacts, list
        // type 7): the program starts the tutorial there (ConversationStatusUpdateLogic.endReceiveMsg).
        AccountManager.getInstance().setCorpId(77L);
        // The answer repeats the pending request's sequence number in its query line, then
        // CRLF-separated fields; a different number would not match the sign-in's request.
        PeopleScreens.serverAnswers("query 1.0 A " + firstPageSeq() + "\r\nmethod:get_list_change\r\ncode:200"
                + "\r\nmode:change\r\nlist_type:7\r\ntimestamp:1", null, null);
        // An array, so the anonymous Check can count its calls.
        final int[] rounds = {0};
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The stored answer, then a few rounds for its points to be made from it.
                return PreferenceUtil.loadTutorialConfig() != null && ++rounds[0] > 5;
            }
        });

        // The main screen is set up only now, so the tip points already exist when it builds.
        MainActivity main = screen.setup().get();
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // The tip view is taken as the last child added to the content view.
        ShowcaseManager.TipView tip = (ShowcaseManager.TipView) content.getChildAt(content.getChildCount() - 1);
        View decor = main.getWindow().getDecorView();
        // Drawing the decor into a bitmap runs a full draw pass before the tip's target and bubble
        // are queried.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("Your chats are here", tip.getDrawer().getTarget().getText());
        int[] onBubble = bubbleAbove(tip, main.findViewById(R.id.tab1));
        assertNotNull(onBubble);
        // No bubble lies above tab4, so the bubble is tied to tab1 and not drawn across the whole
        // bar.
        assertNull(bubbleAbove(tip, main.findViewById(R.id.tab4)));

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the bubble.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, onBubble[0], onBubble[1], 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, onBubble[0], onBubble[1], 0));
        assertNull(tip.getParent());
        // The shown count is saved off the main thread, so the test waits for it.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return PreferenceUtil.loadTutorialConfig().getPoints()[0].getFrequencyCurrent() == 1;
            }
        });
        assertEquals(1, PreferenceUtil.loadTutorialConfig().getPoints()[0].getFrequencyCurrent());
        assertFalse(main.isFinishing());
    }

    /** The sequence number of the request for the first page of recent chats that the sign-in sent. */
    @SuppressWarnings("unchecked")
    private static int firstPageSeq() throws Exception {
        // pendingRequests is private, so reflection reads the set of sequence numbers the sign-in
        // is waiting on.
        Field pending = ConversationLogic.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        final Set<Integer> seqs = (Set<Integer>) pending.get(ConversationLogic.getInstance());
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !seqs.isEmpty();
            }
        });
        // Exactly one request must be pending, so the number taken is surely the first-page
        // request.
        assertEquals(1, seqs.size());
        return seqs.iterator().next();
    }

    /** A point of the screen straight above the tab, within a tab's height, that the bubble covers. */
    private static int[] bubbleAbove(ShowcaseManager.TipView tip, View tab) {
        int[] at = new int[2];
        tab.getLocationOnScreen(at);
        int x = at[0] + tab.getWidth() / 2;
        // Scans upward at the tab's horizontal centre, starting one pixel above its top and
        // covering height − 1 pixels; for a top of 1800 and a height of 120, y runs from 1799 down
        // to 1681, and the first point inside the bubble is returned.
        for (int y = at[1] - 1; y > at[1] - tab.getHeight(); y--) {
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
            if (tip.getDrawer().isTouchInside(event)) {
                return new int[] {x, y};
            }
        }
        return null;
    }
}
