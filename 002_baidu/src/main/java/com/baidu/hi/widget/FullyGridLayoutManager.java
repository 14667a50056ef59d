/*
 * Grid layout manager for a RecyclerView nested in a scrolling parent: auto-measure lets it take
 * its content's full height, and vertical scrolling is turned off so drags go to the parent.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that lays out all its items at their full height and does not scroll by itself, for a
 * RecyclerView placed inside a scrolling parent: the parent scrolls the whole page.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
