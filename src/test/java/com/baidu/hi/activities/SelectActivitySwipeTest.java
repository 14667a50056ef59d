/*
 * Tests a minimal SelectActivity subclass that uses an empty frame as its content. The first two
 * tests check that a finished selection is forwarded to the callback, or ignored when none is set.
 * The last two measure the swipe-back layout at 480 by 800 and feed it a synthetic drag from the
 * left edge. The drag must finish the screen only while swiping back is on. The plain Application
 * config keeps the program's own application class out of start-up.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.ui.swipe.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A selection screen hands what was picked to the callback set on it, and, like every screen of
 * the program, closes when the user drags it away from the left edge unless swiping back is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectActivitySwipeTest {

    /**
     * A public static subclass, so Robolectric can create it; it sets content after
     * super.onCreate.
     */
    public static class PickScreen extends SelectActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    @Test
    public void finishedSelectionGoesToTheCallbackWithTheScreensAndTargets() {
        PickScreen screen = Robolectric.buildActivity(PickScreen.class).setup().get();
        // One-element array, so the anonymous callback can store into a final variable.
        final Activity[][] gotScreens = new Activity[1][];
        final List<Map<Integer, List<Long>>> gotTargets = new java.util.ArrayList<>();
        screen.setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selectItems) {
                gotScreens[0] = activities;
                gotTargets.add(selectItems);
            }
        });
        Map<Integer, List<Long>> targets = new HashMap<>();
        targets.put(1, Arrays.asList(7L, 9L));
        Activity[] chain = {screen};

        screen.onSelectFinish(chain, targets);

        assertArrayEquals(chain, gotScreens[0]);
        // assertSame: the callback gets the very map passed in.
        assertSame(targets, gotTargets.get(0));
    }

    @Test
    public void finishedSelectionWithoutCallbackIsIgnored() {
        PickScreen screen = Robolectric.buildActivity(PickScreen.class).setup().get();
        // No callback was set; the call must not throw or close the screen.
        screen.onSelectFinish(new Activity[0], Collections.<Integer, List<Long>>emptyMap());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void draggingFromTheLeftEdgeAcrossTheScreenClosesIt() {
        // Made visible before the drag is dispatched to its layout.
        PickScreen screen = Robolectric.buildActivity(PickScreen.class).setup().visible().get();
        dragFromLeftEdge(screen.getSwipeBackLayout());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void draggingDoesNothingWhenSwipingBackIsOff() {
        PickScreen screen = Robolectric.buildActivity(PickScreen.class).setup().visible().get();
        // Swiping back is turned off before the drag, so only that setting differs from the
        // previous test.
        screen.setSwipeBackEnable(false);
        dragFromLeftEdge(screen.getSwipeBackLayout());
        assertFalse(screen.isFinishing());
    }

    /**
     * Sizes the layout by hand so the drag has a width to measure against. Down is at x=2, next to
     * the left edge. Ten moves of 60 px reach x=602, past the 480 width, at 10 ms steps. Up comes
     * at 602 after 120 ms.
     */
    private static void dragFromLeftEdge(SwipeBackLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        long down = SystemClock.uptimeMillis();
        float y = 400;
        // y 400 is half the height; the last argument is no meta state.
        dispatch(layout, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            // For i=10 this gives x=2+600=602 at down+100 ms.
            dispatch(layout, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 2 + i * 60, y, 0));
        }
        // Lifting past the right edge is what ends the drag as a close.
        dispatch(layout, MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 602, y, 0));
    }

    private static void dispatch(SwipeBackLayout layout, MotionEvent event) {
        layout.dispatchTouchEvent(event);
        // Each event is recycled after dispatch returns, so it goes back to the pool.
        event.recycle();
    }
}
