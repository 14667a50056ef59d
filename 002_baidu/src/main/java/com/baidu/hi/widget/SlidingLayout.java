/*
 * Lays out its children in one horizontal row and lets the row scroll sideways so trailing
 * children slide into view, with a Scroller animating the way back. onMeasure measures each child
 * against the layout's own provisional size, then sizes the layout from the widest and tallest
 * child. onLayout places the children left to right and stores in scrollOffset how far the row
 * reaches past the right edge. resetScroll and setDefault start a Scroller run back to scrollX 0,
 * and computeScroll steps that run frame by frame through scrollTo.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.baidu.hi.utils.LogUtil;

public class SlidingLayout extends ViewGroup {

    private Scroller mScroller;
    /**
     * Running maxima over the measured children, reset to zero at the start of every onMeasure and
     * raised by measureChildView.
     */
    private int maxChildHeight = 0;
    private int maxChildWidth = 0;
    /**
     * Furthest scrollX the row may reach: total child width minus the layout's width, set on each
     * layout pass, and negative when the children fit.
     */
    private int scrollOffset;
    private Boolean isHorizontal = false;

    /**
     * Duration in milliseconds of the animation started by resetScroll.
     */
    private final int duration = 500;

    /**
     * Measures one child using the layout's provisional measured size as the limit: MATCH_PARENT
     * gets EXACTLY and anything else gets AT_MOST, and the parent specs passed in are not
     * consulted. A child with no LayoutParams is neither measured nor counted in the maxima.
     */
    private void measureChildView(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            return;
        }

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                lp.width == LayoutParams.MATCH_PARENT ?
                        MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
    }

    /**
     * Animates scrollX from its current value back to 0 over duration; invalidate schedules the
     * draw in which computeScroll starts stepping the Scroller.
     */
    public void resetScroll() {
        int startX = getScrollX();
        mScroller.startScroll(startX, getScrollY(), -startX, getScrollY(), duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // With no animation running nothing is scrolled here, so positions set directly by
        // scrollBy from a dragging list are left alone.
        if (mScroller.isFinished()) {
            return;
        }

        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            // Skips scrollTo when the Scroller has not moved since the last frame.
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }

            // Keep on drawing until the animation has finished.
            invalidate();
        }
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public Boolean getmIsHorizontal() {
        return isHorizontal;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setmIsHorizontal(Boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public Scroller getmScroller() {
        return mScroller;
    }

    public void setmScroller(Scroller mScroller) {
        this.mScroller = mScroller;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        int left = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child is top-aligned at the top padding, and left padding is not applied, so
            // the first child starts at x 0.
            int top = getPaddingTop();
            final int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
            left += child.getMeasuredWidth();
        }
        // Example: children 720 and 160 px wide in a 720 px layout end with left at 880, so
        // scrollOffset is 160, the width of the trailing child.
        scrollOffset = left - getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取默认的宽、高值
        int defaultWidth = 400;
        int defaultHeight = 400;
        // The provisional size must be set first because measureChildView reads getMeasuredWidth
        // and getMeasuredHeight: with an exact 720 px width spec it is 720, and with an
        // UNSPECIFIED spec it falls back to 400.
        setMeasuredDimension(getDefaultSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(defaultHeight, heightMeasureSpec));

        // 测量子View
        maxChildHeight = 0;
        maxChildWidth = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChildView(child, widthMeasureSpec, heightMeasureSpec);
        }

        // getDefaultSize keeps the parent's spec size for AT_MOST and EXACTLY and uses the largest
        // child only when the spec is UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(maxChildWidth, widthMeasureSpec),
                getDefaultSize(maxChildHeight, heightMeasureSpec));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Requests a redraw after every scroll, including scrollBy calls made from outside, since
        // View.scrollBy goes through scrollTo.
        postInvalidate();
    }

    /**
     * Like resetScroll but with a duration chosen by the caller; when the row is already at
     * scrollX 0 it logs an error and still starts a zero-distance scroll.
     */
    public void setDefault(int duration) {
        int x = getScrollX();
        int y = getScrollY();
        if (x == 0) {
            LogUtil.E("SlidingLayout", "scrollx == 0");
        }
        mScroller.startScroll(x, y, -x, y, duration);
        invalidate();
    }
}
