/*
 * Tests PullToRefreshListView, built directly on the application context and laid out at 480 by
 * 800 so touches have a size to act on. Synthetic down, move and up sequences are fed to it. A
 * listener records getCurrentMode on each refresh into one list shared by every view in the test.
 * Because of that shared list, a pull that is too short or a disabled view must leave it empty.
 */
package com.baidu.hi.file.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The file list reloads on a pull from the top and pages on a pull from the end; the listener
 * learns which through getCurrentMode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

    /**
     * Shared by every view a test creates, so the refresh count adds up across views.
     */
    private final List<PullToRefreshBase.Mode> refreshes = new ArrayList<>();

    private PullToRefreshListView newList(PullToRefreshBase.Mode mode) {
        Application app = RuntimeEnvironment.application;
        PullToRefreshListView view = new PullToRefreshListView(app);
        view.setMode(mode);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase<?> refreshView) {
                refreshes.add(refreshView.getCurrentMode());
            }
        });
        // Measured and laid out exactly at 480 by 800 before any touch arrives, as it would be on
        // screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /**
     * Three events at one x position, 10 ms apart, with a single move, so the whole distance from
     * fromY to toY is covered in one step. A larger toY pulls down from the start, and a smaller
     * one pulls up from the end.
     */
    private static void drag(PullToRefreshListView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(move);
        view.dispatchTouchEvent(up);
    }

    @Test
    public void longPullsRefreshInTheirDirectionUntilCompleted() {
        PullToRefreshListView view = newList(PullToRefreshBase.Mode.BOTH);

        // A 400 px downward pull starts one refresh from the start and leaves the view refreshing.
        drag(view, 100, 500);
        assertEquals(1, refreshes.size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refreshes.get(0));
        assertTrue(view.isRefreshing());

        // A second pull while refreshing is ignored.
        drag(view, 500, 100);
        assertEquals(1, refreshes.size());

        // After onRefreshComplete, the view accepts the next pull again.
        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        // The same 400 px the other way now reports PULL_FROM_END.
        drag(view, 500, 100);
        assertEquals(2, refreshes.size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, refreshes.get(1));
    }

    @Test
    public void shortOrDisabledPullsDoNotRefresh() {
        PullToRefreshListView view = newList(PullToRefreshBase.Mode.BOTH);
        // A 20 px pull in BOTH mode does not start a refresh.
        drag(view, 100, 120);
        assertTrue(refreshes.isEmpty());

        PullToRefreshListView disabled = newList(PullToRefreshBase.Mode.DISABLED);
        // A long pull on a view in DISABLED mode starts no refresh either.
        drag(disabled, 100, 500);
        assertTrue(refreshes.isEmpty());
    }
}
