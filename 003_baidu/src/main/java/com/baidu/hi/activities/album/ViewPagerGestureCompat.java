/*
 * Passes page selections on to its listener and, through canScroll, lets a zoomed ImageViewTouch
 * take a horizontal drag until the picture reaches its edge. When a drag starts, it records the
 * current page and its picture. When the pager comes to rest on another page, it reports that
 * picture and position to the listener, then forgets both.
 */
package com.baidu.hi.activities.album;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager of zoomable pictures: a drag first pans a zoomed picture and turns the page only at the
 * picture's edge; when a page is left, the listener gets the picture left behind (to zoom it back).
 */
public class ViewPagerGestureCompat extends ViewPager {

    /** Hears page changes. */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);

        /** The page scroll settled on another page: view is the picture of the page left, at position. */
        void onPageScrollStateChanged(ImageViewTouch view, int position);
    }

    private OnPageSelectedListener listener;
    private ImageViewTouch dragStartView;
    /**
     * -1 means no drag is being tracked; set at the first DRAGGING state and reset when the pager
     * goes idle.
     */
    private int dragStartPosition = -1;

    public ViewPagerGestureCompat(Context context) {
        this(context, null);
    }

    public ViewPagerGestureCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // DRAGGING can come again before IDLE, and the check keeps the page where the
                // gesture first started.
                if (state == SCROLL_STATE_DRAGGING && dragStartPosition < 0) {
                    dragStartPosition = getCurrentItem();
                    dragStartView = findCurrentPicture();
                } else if (state == SCROLL_STATE_IDLE) {
                    // Example: a drag from page 3 that settles on 4 reports page 3's picture and
                    // 3; a drag that springs back to 3 reports nothing.
                    if (listener != null && dragStartView != null && dragStartPosition != getCurrentItem()) {
                        listener.onPageScrollStateChanged(dragStartView, dragStartPosition);
                    }
                    dragStartPosition = -1;
                    dragStartView = null;
                }
            }
        });
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    /** The picture of the page now on screen (the child whose left edge is at the scroll position). */
    private ImageViewTouch findCurrentPicture() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child counts as current when its left edge lies within half the width of the
            // scroll position; Math.max keeps that bound at least 1 before the pager has a width.
            if (child instanceof ImageViewTouch && Math.abs(child.getLeft() - getScrollX()) < Math.max(1, getWidth() / 2)) {
                return (ImageViewTouch) child;
            }
        }
        return null;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            // For a picture, the answer is whether it can still move in the direction of dx; when
            // it can, the pager leaves the drag to the picture instead of turning the page.
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
