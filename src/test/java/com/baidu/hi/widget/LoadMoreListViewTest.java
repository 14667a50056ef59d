/*
 * Calls LoadMoreListView's onScroll with chosen first-visible, visible and total counts, and
 * counts the onLoadMore calls. A load starts when the last visible row reaches the total and stays
 * pending until onLoadMoreComplete. setContinueStatus(false) stops further loads.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A paged search result list: reaching its end asks for the next page once, again only after
 * that page came, and never once the screen says there is no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadMoreListViewTest {

    @Test
    public void theEndAsksForOnePageAtATime() {
        LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication());
        final int[] asked = {0};
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        });

        // 0 + 10 = 10 of 30 rows is far from the end, so nothing is asked.
        list.onScroll(list, 0, 10, 30);
        assertEquals(0, asked[0]);
        list.onScroll(list, 20, 10, 30);
        // 20 + 10 = 30 reached the end and asked once; 21 + 9 = 30 again asks nothing, since the
        // first request is still pending.
        list.onScroll(list, 21, 9, 30);
        assertEquals(1, asked[0]);

        list.onLoadMoreComplete();
        list.onScroll(list, 50, 10, 60);
        assertEquals(2, asked[0]);

        list.onLoadMoreComplete();
        list.setContinueStatus(false);
        // The same end-of-list scroll as before, but with no more pages nothing is asked.
        list.onScroll(list, 50, 10, 60);
        assertEquals(2, asked[0]);
    }
}
