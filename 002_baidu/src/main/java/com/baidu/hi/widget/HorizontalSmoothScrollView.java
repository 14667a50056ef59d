/*
 * Adds one helper to a horizontal scroll view that delays a smooth scroll until the view's queued
 * work has run, including the layout of newly added children.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The strip that holds the picked contacts' avatars. When one is added the screen scrolls it to
 * the end, after the new avatar has been laid out.
 */
public class HorizontalSmoothScrollView extends HorizontalScrollView {

    public HorizontalSmoothScrollView(Context context) {
        super(context);
    }

    public HorizontalSmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls smoothly to the offset once the pending layout is done. */
    public void smoothScrollToOffset(final int x, final int y) {
        // Posting runs the scroll after the current pass, so the scroll range already includes the
        // new child; an immediate call would stop at the old end.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(x, y);
            }
        });
    }
}
