/*
 * Lets list rows that are SlidingLayout views be dragged left to reveal content behind them, with
 * one row open at a time. onInterceptTouchEvent handles the press: it either closes an open row or
 * picks the touched row as current and reads its maximum offset. It also flags a drag once
 * movement passes the touch slop, so later moves reach onTouchEvent. onTouchEvent scrolls the
 * current row horizontally between zero and that offset, then on release animates it fully open or
 * closed; the touch fields are shared by both methods and reset on release.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.hi.utils.LogUtil;

/**
 * 仿Iphone的手势删除
 *
 */
public class RoamMsgRearchListView extends PullRefreshListViewFooter {

    // 触屏上的坐标
    private float mLastMotionX;
    private float mLastMotionY;
    private final int mTouchSlop;
    // 滚动布局
    private SlidingLayout openLayout;
    // 当前布局
    private SlidingLayout currentLayout;
    // 活动项位置
    private int pressedPosition = -1;
    // 打开项位置
    private int openPosition = -1;
    // 拖动标识
    private int dragState = 0;
    // 水平滑动标识
    private Boolean isHorizontalSwipe = false;
    // 滑动偏移量
    private int scrollOffset;

    public RoamMsgRearchListView(Context context, AttributeSet attrs) {
        super(context, attrs, 5);
        // The scaled touch slop is the horizontal distance a move must exceed before
        // onInterceptTouchEvent treats the gesture as a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // 检测是否水平滑动
    private boolean checkHorizontalSwipe(float x, float y) {
        // Both deltas are measured from the last recorded point, which only advances once a swipe
        // is horizontal, so they accumulate from the press. A press at x 300 moved to x 190 with 5
        // px of vertical drift gives 110 and 5, which counts as horizontal. Once set, the flag
        // stays true until ACTION_UP.
        isHorizontalSwipe = Math.abs(x) > 100 && Math.abs(y) < 15;
        return isHorizontalSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Action 2 is MotionEvent.ACTION_MOVE; once a drag is flagged, every later move is taken
        // from the children and sent to onTouchEvent.
        if ((ev.getAction() == 2) && (dragState != 0)) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                int position = pointToPosition((int) x, (int) y);
                // 打开状态
                if ((openLayout != null) && (openLayout.getScrollX() > 0)) {
                    // Content scrolled left by scrollX leaves the revealed part to the right of
                    // width minus scrollX. A press on another row, or on the row's still-visible
                    // content left of that edge, closes the open row.
                    if ((position != openPosition)
                            || (x <= openLayout.getWidth() - openLayout
                            .getScrollX())) {
                        if (!openLayout.getmScroller().isFinished()) {
                            openLayout.getmScroller().abortAnimation();
                        }
                        openLayout.resetScroll();
                        openLayout = null;
                        openPosition = -1;
                        // Intercepting the press keeps it from reaching the children, so the tap
                        // that closes a row does not also act on it; currentLayout stays null, so
                        // this gesture scrolls no row.
                        return true;
                    }
                } else if (position >= 0) {
                    // getChildAt indexes only the visible children, hence the adapter position
                    // minus the first visible position.
                    View clickView = getChildAt(position - getFirstVisiblePosition());
                    if (clickView instanceof SlidingLayout) {
                        pressedPosition = position;
                        currentLayout = (SlidingLayout) clickView;
                        openLayout = currentLayout;
                        openPosition = pressedPosition;
                    }
                    if (currentLayout != null) {
                        // scrollOffset is the furthest the row may scroll left; it bounds the drag
                        // and sets the halfway threshold for the snap on release.
                        scrollOffset = currentLayout.getScrollOffset();
                        LogUtil.d("RoamMsgRearchListView",
                                "scrollOffset:" + scrollOffset);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int xMove = (int) (mLastMotionX - x);
                int moveX = Math.abs(xMove);
                if (moveX > mTouchSlop) {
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
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaX means the finger moved left, which scrolls the row further
                // open.
                int deltaX = (int) (mLastMotionX - x);
                int deltaY = (int) (mLastMotionY - y);

                // 如果不是水平滑动不再进行下面的逻辑处理。直接交予ListView自身去滑动处理
                if (!isHorizontalSwipe && !checkHorizontalSwipe(deltaX, deltaY)) {
                    break;
                }

                if (isHorizontalSwipe && currentLayout != null) {
                    mLastMotionX = x;
                    mLastMotionY = y;
                    if (deltaX < 0) {
                        if (currentLayout.getScrollX() > 0) {
                            // 向右滚动，最多滚动到初始位置，也就是scrollX = 0
                            if (currentLayout.getScrollX() + deltaX > 0) {
                                currentLayout.scrollBy(deltaX, 0);
                            }
                        }
                    } else {
                        // Leftward scrolling is clamped. With scrollOffset 200, scrollX 180 and
                        // deltaX 40, the sum 220 is too far, so the row scrolls by 20 and stops
                        // exactly at 200.
                        if (currentLayout.getScrollX() + deltaX > scrollOffset) {
                            currentLayout.scrollBy(scrollOffset - currentLayout.getScrollX(), 0);
                        } else {
                            // 向左滚动
                            currentLayout.scrollBy(deltaX, 0);
                        }
                    }
                    // Consuming the move here keeps the list itself from scrolling while a row is
                    // dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentLayout != null) {
                    int scrollX = currentLayout.getScrollX();
                    // 向左滑动大于偏移一半距离则使用scroll
                    if (scrollX > scrollOffset / 2) {
                        int scrollXReset = scrollOffset;
                        currentLayout.getmScroller().startScroll(scrollX,
                                currentLayout.getScrollY(), scrollXReset
                                        - scrollX, currentLayout.getScrollY(),
                                200);
                        invalidate();
                    } else {
                        currentLayout.getmScroller().startScroll(scrollX,
                                currentLayout.getScrollY(), -scrollX,
                                currentLayout.getScrollY(), 200);
                        invalidate();
                    }
                }
                isHorizontalSwipe = false;
                // 离开屏幕需要重置标识和当前布局
                dragState = 0;
                currentLayout = null;
                pressedPosition = -1;
                break;
            default:
                break;
        }
        // Apart from horizontal row drags, every event still reaches the list, so vertical
        // scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * A load asked by the pull ended: the list may be pulled again.
     */
    public void stopRefresh() {
        resetLoadingMore();
    }

    /**
     * The next page arrived: the footer goes back.
     */
    public void stopLoadMore() {
        finishLoadMore();
    }
}
