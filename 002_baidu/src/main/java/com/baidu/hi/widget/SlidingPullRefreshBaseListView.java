/*
 * Adds swipe-to-reveal rows to a pull-to-refresh list: a row that is a SlidingLayout can be
 * dragged left up to its scrollOffset and snaps fully open or closed on release.
 * onInterceptTouchEvent records which row the finger went down on. Once sideways movement passes
 * the touch slop, it sets dragState so later moves are taken from the children and handled by
 * onTouchEvent, which scrolls that row. touchedLayout lasts for one gesture and is cleared on up
 * or cancel, while activeLayout keeps the last touched row so the next down can close it if it was
 * left open.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.hi.utils.LogUtil;

public class SlidingPullRefreshBaseListView extends PullRefreshBaseListView {
    /**
     * Adapter position of the row under the current gesture, -1 when there is none.
     */
    private int touchedPosition = -1;
    private int activePosition = -1;
    /**
     * Finger position at the down event and then at each applied horizontal move; horizontal
     * deltas are measured from here.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Copy of the touched row's maximum scroll, read at the down event.
     */
    private int scrollOffset;
    private Boolean isHorizontal = false;
    // 0: idle, 1: dragging horizontally
    private int dragState = 0;
    private SlidingLayout touchedLayout;
    private SlidingLayout activeLayout;

    /**
     * Field initializers run after the super constructor has returned, so getContext is already
     * available here.
     */
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public SlidingPullRefreshBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Treats the gesture as horizontal once it has moved more than 100 px sideways while staying
     * under 50 px vertically. The answer is stored in isHorizontal, so it holds until up or
     * cancel. Example: dx 120 with dy 30 qualifies, while dx 120 with dy 60 does not.
     */
    private boolean isHorizontalSwipe(float deltaX, float deltaY) {
        isHorizontal = (Math.abs(deltaX) > 100 && Math.abs(deltaY) < 50);
        return isHorizontal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a horizontal drag is under way, every move is taken from the children so they
        // cannot take over the row drag.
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
                // An open row is closed first: a down on another row, or on the part of the open
                // row left of its revealed area, closes it and is consumed here. With a 720 px row
                // scrolled 160 px, touches at x up to 560 close it, while touches further right on
                // that row pass on to the revealed content.
                if (activeLayout != null && activeLayout.getScrollX() > 0) {
                    if (position != activePosition || x <= activeLayout.getWidth() - activeLayout.getScrollX()) {
                        // A snap animation still running is stopped so resetScroll starts from the
                        // row's current position.
                        if (!activeLayout.getmScroller().isFinished()) {
                            activeLayout.getmScroller().abortAnimation();
                        }
                        activeLayout.resetScroll();
                        activeLayout = null;
                        activePosition = -1;
                        return true;
                    }
                } else if (position >= 0) {
                    // Converts the adapter position into an index among the currently attached
                    // child views.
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
                // Only sideways travel is compared with the touch slop; vertical travel leaves
                // dragState at 0.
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
                // A positive deltaX means the finger moved left, which opens the row by increasing
                // its scrollX.
                int deltaX = (int) (mLastMotionX - x);
                int deltaY = (int) (mLastMotionY - y);

                if (isHorizontal || isHorizontalSwipe(deltaX, deltaY)) {
                    if (isHorizontal && touchedLayout != null) {
                        // Once the gesture is horizontal, the anchor follows the finger, so each
                        // later delta is only the step since the previous move.
                        mLastMotionX = x;
                        mLastMotionY = y;
                        if (deltaX < 0) {
                            // A closing step is applied only if the row stays right of 0, and a
                            // step that would cross 0 is dropped. For example, scrollX 20 with
                            // deltaX -30 does not move the row.
                            if (touchedLayout.getScrollX() > 0 && touchedLayout.getScrollX() + deltaX > 0) {
                                touchedLayout.scrollBy(deltaX, 0);
                            }
                        } else {
                            // Opening is clamped at scrollOffset: at scrollX 120 with deltaX 60
                            // and an offset of 160, the row scrolls by 40 and lands exactly on
                            // 160.
                            if (touchedLayout.getScrollX() + deltaX > scrollOffset) {
                                touchedLayout.scrollBy(scrollOffset - touchedLayout.getScrollX(), 0);
                            } else {
                                touchedLayout.scrollBy(deltaX, 0);
                            }
                        }
                        // Consuming the move keeps the list from scrolling vertically during the
                        // row drag.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedLayout != null) {
                    int startX = touchedLayout.getScrollX();
                    // Snaps to the nearer end over 200 ms: with scrollOffset 160, a release at 90
                    // opens the remaining 70, and a release at 80 closes.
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
                    // A horizontal drag reaches the list as a cancel, so the release is not
                    // handled as a click on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Per-gesture state is cleared here, while activeLayout and activePosition are
                // kept for the next down.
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
