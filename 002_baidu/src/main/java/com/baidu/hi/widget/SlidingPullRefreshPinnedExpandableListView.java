/*
 * Gives a pinned, expandable pull-to-refresh list rows that slide sideways: a SlidingLayout row
 * follows a horizontal drag up to its scrollOffset, then animates to fully open or fully closed.
 * The finger-down is recorded in onInterceptTouchEvent. Passing the touch slop horizontally sets
 * dragState, after which moves are intercepted and onTouchEvent scrolls the row. touchedLayout
 * covers one gesture only, while activeLayout outlives it so that a later down can shut a row left
 * open.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.hi.utils.LogUtil;

public class SlidingPullRefreshPinnedExpandableListView extends PullRefreshPinnedExpandableListView {
    /**
     * Adapter position of the row being dragged, or -1.
     */
    private int touchedPosition = -1;
    private int activePosition = -1;
    /**
     * Anchor for horizontal deltas: the down point at first, then the point of each applied drag
     * step.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * The touched row's scroll limit, copied when the finger goes down.
     */
    private int scrollOffset;
    private Boolean isHorizontal = false;
    // 0: idle, 1: dragging horizontally
    private int dragState = 0;
    private SlidingLayout touchedLayout;
    private SlidingLayout activeLayout;

    /**
     * Safe to call getContext in a field initializer, since these run after the View constructor
     * has stored the context.
     */
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public SlidingPullRefreshPinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A gesture counts as horizontal after more than 100 px of sideways travel with under 50 px of
     * vertical travel, and the result sticks in isHorizontal until the gesture ends. Example: 150
     * and 20 counts; 150 and 70 does not.
     */
    private boolean isHorizontalSwipe(float deltaX, float deltaY) {
        isHorizontal = (Math.abs(deltaX) > 100 && Math.abs(deltaY) < 50);
        return isHorizontal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keeps every move of a horizontal drag away from the children once the drag has started.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragState != 0) {
            return true;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                int position = pointToPosition((int) x, (int) y);
                // A down closes a row left open when it lands on a different row or left of that
                // row's revealed strip, and that down is consumed. For a 720 px row opened 160 px,
                // x up to 560 closes it; a tap beyond 560 on the same row reaches the revealed
                // content.
                if (activeLayout != null && activeLayout.getScrollX() > 0) {
                    if (position != activePosition || x <= activeLayout.getWidth() - activeLayout.getScrollX()) {
                        // Stops any snap still in progress so the close animation starts from
                        // where the row actually is.
                        if (!activeLayout.getmScroller().isFinished()) {
                            activeLayout.getmScroller().abortAnimation();
                        }
                        activeLayout.resetScroll();
                        activeLayout = null;
                        activePosition = -1;
                        return true;
                    }
                } else if (position >= 0) {
                    // Adapter position minus the first visible position gives the index of the
                    // attached child view.
                    View view = getChildAt(position - getFirstVisiblePosition());
                    if (view instanceof SlidingLayout) {
                        touchedPosition = position;
                        touchedLayout = (SlidingLayout) view;
                        activeLayout = touchedLayout;
                        activePosition = touchedPosition;
                    }
                    if (touchedLayout !=  null) {
                        scrollOffset = touchedLayout.getScrollOffset();
                        LogUtil.d("SlidingPinnedExpandableListView", "scrollOffset:" + scrollOffset);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dragState depends on horizontal travel alone, measured against the system touch
                // slop.
                if ((int) Math.abs(mLastMotionX - x) > mTouchSlop) {
                    dragState = 1;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // deltaX is positive for a leftward finger move, which opens the row.
                int deltaX = (int) (mLastMotionX - x);
                int deltaY = (int) (mLastMotionY - y);

                if (isHorizontal || isHorizontalSwipe(deltaX, deltaY)) {
                    if (isHorizontal && touchedLayout != null) {
                        // After the gesture turns horizontal, the anchor moves with the finger so
                        // deltas become per-move steps.
                        mLastMotionX = x;
                        mLastMotionY = y;
                        if (deltaX < 0) {
                            // Closing steps are taken only while the result stays above 0, and a
                            // step that would pass 0 is skipped; at scrollX 20, a step of -30
                            // leaves the row where it is.
                            if (touchedLayout.getScrollX() > 0 && touchedLayout.getScrollX() + deltaX > 0) {
                                touchedLayout.scrollBy(deltaX, 0);
                            }
                        } else {
                            // Opening never passes scrollOffset: with offset 160, scrollX 120 and
                            // a step of 60, the row moves 40 to stop at 160.
                            if (touchedLayout.getScrollX() + deltaX > scrollOffset) {
                                touchedLayout.scrollBy(scrollOffset - touchedLayout.getScrollX(), 0);
                            } else {
                                touchedLayout.scrollBy(deltaX, 0);
                            }
                        }
                        // Returning true here stops the list from scrolling vertically while a row
                        // is dragged.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedLayout != null) {
                    int startX = touchedLayout.getScrollX();
                    // Releases past half the offset open fully and the rest close, over 200 ms;
                    // with offset 160, 90 opens by 70 and 80 closes.
                    if (startX > scrollOffset / 2) {
                        touchedLayout.getmScroller().startScroll(startX, touchedLayout.getScrollY(),
                                scrollOffset - startX, touchedLayout.getScrollY(), 200);
                        invalidate();
                    } else {
                        touchedLayout.getmScroller().startScroll(startX, touchedLayout.getScrollY(), -startX,
                                touchedLayout.getScrollY(), 200);
                        invalidate();
                    }
                }
                if (isHorizontal) {
                    // Rewriting the release as a cancel keeps a horizontal drag from also acting
                    // as a row click in the superclass.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Only per-gesture fields are reset; the active row is remembered for the next
                // down.
                isHorizontal = false;
                dragState = 0;
                touchedLayout = null;
                touchedPosition = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
