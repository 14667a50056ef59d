/*
 * Drives a two-child PageContainer through measure and layout at 400 by 600 pixels. It then jumps
 * and snaps between pages while a listener records each page reported. The test checks both the
 * container's scroll position and the order of the callbacks.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-page contact container: pages sit side by side, a screen moves to a page at once or
 * sliding, never past the last, and hears each page reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageContainerTest {

    @Test
    public void movingToAPageShowsItAndTellsTheScreen() {
        PageContainer pages = new PageContainer(RuntimeEnvironment.getApplication());
        pages.addView(new View(RuntimeEnvironment.getApplication()));
        pages.addView(new View(RuntimeEnvironment.getApplication()));
        // Each entry is the page number, with " drag" appended when the listener reports a drag;
        // the expected list has none, since every move here comes from code.
        final List<String> heard = new ArrayList<>();
        pages.setPageListener(new PageContainer.OnPageListener() {
            @Override
            public void page(int page, boolean isDrag) {
                heard.add(page + (isDrag ? " drag" : ""));
            }
        });
        // Measure and layout run before any move: the expected scroll of 400 for page 1 equals the
        // 400-pixel width set here, and page 1's child is laid out at left 400.
        pages.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 400, 600);

        pages.setToScreen(1);
        assertEquals(1, pages.getCurrentScreen());
        assertEquals(400, pages.getScrollX());
        assertEquals(400, pages.getChildAt(1).getLeft());

        // Screen 5 is past the last page, so the container stays on page 1 yet still reports 1
        // again, which gives the second 1 in the heard list.
        pages.snapToScreen(5);
        assertEquals(1, pages.getCurrentScreen());
        pages.snapToScreen(0);
        assertEquals(0, pages.getCurrentScreen());

        assertEquals("[1, 1, 0]", heard.toString());
    }
}
