/*
 * Adds pull-down-to-refresh to a pinned expandable list. At the top of the list, downward finger
 * movement grows a PullRefreshListViewHeader, switching between states 0 and 1 around
 * triggerHeight. A release past the trigger, with a listener and refreshAllowed, sets refreshing,
 * shows state 2 and calls onRefresh. smoothResetHeader then animates the header to triggerHeight
 * while refreshing, or to zero otherwise, through a Scroller read in computeScroll.
 * setPullRefreshEnableImmediate(true) ends a refresh with state 3 and collapses the header. Scroll
 * callbacks go to this view first and are forwarded to the caller's listener; stopping with the
 * end in view calls onLoadMore.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.baidu.hi.qr.R;

public class PullRefreshPinnedExpandableListView extends PinnedExpandableListView implements
        OnScrollListener {

    /**
     * Previous finger Y; -1 means unset, so the next event seeds it and yields a zero delta.
     */
    private float lastRawY = -1;

    private boolean pullRefreshEnabled = true;
    private OnScrollListener mScrollListener;
    /**
     * True from a triggered refresh until setPullRefreshEnableImmediate(true); while it is set,
     * drags don't change the state and the header settles at triggerHeight.
     */
    private boolean refreshing = false;
    private PullRefreshListener listener;
    private boolean lastItemVisible = false;

    private PullRefreshListViewHeader header;
    View headerView;
    /**
     * Last state reported to the listener; -1 makes the first report always go out.
     */
    private int state = -1;
    private Scroller mScroller;
    private int autoScrollMode;
    /**
     * When false, a release past the trigger neither marks refreshing nor calls onRefresh.
     */
    private boolean refreshAllowed = true;

    /**
     * Header height in pixels past which a release starts a refresh, read from the
     * list_item_height_myself dimension.
     */
    private int triggerHeight;

    /**
     * Scroll listener that is also told whenever the header height changes.
     */
    interface HeaderScrollListener extends OnScrollListener {

        void onHeaderScroll(View listView);
    }

    interface PullRefreshListener {

        void onRefresh();

        void onStateChanged(int state);

        /**
         * Called when scrolling stops with the end of the list in view.
         */
        void onLoadMore();
    }

    public PullRefreshPinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        initHeader(context);
        readAttributes(attrs, context);
    }

    private void movePullHeader(float delta) {
        // Adds the damped drag to the current height; the header clamps results below zero.
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        // While refreshing, the state stays 2 so the header keeps its spinner.
        if (pullRefreshEnabled && !refreshing) {
            if (header.getVisiableHeight() > triggerHeight) {
                applyState(1);
            } else {
                applyState(0);
            }
        }
    }

    private void notifyHeaderScroll() {
        if (mScrollListener instanceof HeaderScrollListener) {
            ((HeaderScrollListener) mScrollListener).onHeaderScroll(this);
        }
    }

    private void initHeader(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Registered through super because the override only stores the caller's listener.
        super.setOnScrollListener(this);
        header = new PullRefreshListViewHeader(context);
        headerView = header.findViewById(R.id.pull_main_linear);
        addHeaderView(header);
        triggerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_height_myself);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {
            int p = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res-auto", "pullTip", -1);
            boolean r = attrs.getAttributeBooleanValue(
                    "http://schemas.android.com/apk/res-auto", "refreshEnable", true);
            int pB = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res-auto", "pullHeaderBg", -1);
            // The tip and the background are applied independently; refreshEnable defaults to true
            // when absent.
            if (p > -1) {
                header.setPullTip(p);
            }
            if (pB > -1) {
                header.setBg(context.getResources().getColor(pB));
            }
            setPullRefreshEnable(r);
        }
    }

    /**
     * The header ignores repeated states itself; the listener is likewise told only of changes.
     */
    private void applyState(int state) {
        if (header != null) {
            header.setState(state);
        }

        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Enables or disables pull-to-refresh; disabling also hides the header
     * content after a short delay.
     */
    private void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            // Hidden after 600 ms; enabling shows it at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.setVisibility(View.INVISIBLE);
                }
            }, 600);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates the header back to zero height, or to the trigger height while refreshing.
     */
    void smoothResetHeader() {
        // finalHeight is the current height and startHeight the target; e.g. if triggerHeight were
        // 80, a 150 px header while refreshing scrolls by 80 - 150 = -70.
        int finalHeight = header.getVisiableHeight();
        if (finalHeight == 0) {
            return;
        }
        if (refreshing && finalHeight <= triggerHeight) {
            return;
        }
        int startHeight = 0;
        if (refreshing && finalHeight > triggerHeight) {
            startHeight = triggerHeight;
        }

        // Mode 0 makes computeScroll copy the scroller's Y into the header height.
        autoScrollMode = 0;
        mScroller.startScroll(0, finalHeight, 0, startHeight - finalHeight, 400);
        // trigger computeScroll
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (isInEditMode()) {
            return;
        }
        // Each frame sets the height and posts another invalidate until the 400 ms scroll ends.
        if (mScroller.computeScrollOffset()) {
            if (autoScrollMode == 0) {
                header.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
            notifyHeaderScroll();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // True when the last or second-to-last item is visible.
        lastItemVisible = totalItemCount > 0
                && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // No loading flag is kept here, so each idle stop with the end in view calls onLoadMore
        // again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listener != null && lastItemVisible) {
            listener.onLoadMore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lastRawY == -1) {
            lastRawY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getRawY() - lastRawY;
                lastRawY = event.getRawY();
                // Dragging only acts at the top of the list; an upward move only shrinks a header
                // that is already showing.
                if (pullRefreshEnabled && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    // Divided by 1.8 for damping: a 90 px downward move adds 50 px.
                    movePullHeader(deltaY / 1.8F);
                    notifyHeaderScroll();
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                lastRawY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled && header.getVisiableHeight() > triggerHeight) {
                        // Set only when a listener exists and refresh is allowed.
                        if (listener != null && refreshAllowed) {
                            // refreshing is set before smoothResetHeader so the header stops at
                            // triggerHeight instead of collapsing.
                            refreshing = true;
                            applyState(2);
                            listener.onRefresh();
                        }
                    }
                    // Runs on every release at the top, whether or not a refresh started.
                    smoothResetHeader();
                }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnPullRefreshListViewListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener only; this view stays registered and forwards each
        // callback.
        mScrollListener = l;
    }

    public void setPullRefreshEnableImmediate(boolean enable) {
        // false blocks new refreshes. true ends the current one, shows state 3 and collapses the
        // header to zero, because refreshing is cleared before the reset.
        refreshAllowed = enable;
        if (refreshAllowed) {
            refreshing = false;
            applyState(3);
            smoothResetHeader();
        }
    }

    /**
     * Shows or hides the header content without changing whether pulling is enabled.
     */
    public void setRefreshEnableButPull(boolean pullRefresh) {
        if (!pullRefresh) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.setVisibility(View.INVISIBLE);
                }
            }, 600);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshTime(String time) {
        // intentionally empty
    }
}
