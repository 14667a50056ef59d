/*
 * A ListView with a pull-down header that starts a refresh, driven by its own touch handling.
 * Dragging down while the first row is shown grows the header at a damped rate. On release, a
 * header taller than refreshThreshold starts a refresh through OnPullRefreshListener, and
 * resetHeader then animates the header back with a Scroller whose offsets computeScroll applies
 * each frame. The list registers itself as its own scroll listener, forwards calls to any listener
 * set by callers, and reports when scrolling stops near the end.
 * setPullRefreshEnableImmediate(true) is the only shown way to clear refreshing; it marks the
 * state complete and collapses the header.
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
import android.widget.ListView;
import android.widget.Scroller;

import com.baidu.hi.qr.R;

public class PullRefreshBaseListView extends ListView implements OnScrollListener {

    /**
     * The header's last-update view, which the enable setters show or hide.
     */
    View lastUpdateView;

    private Scroller mScroller;

    private OnScrollListener mScrollListener;

    private OnPullRefreshListener onPullRefreshListener;

    private static final int STATE_NOTIFY_HIDE = 0;

    private static final int STATE_NOTIFY_PULL = 1;

    private static final int STATE_NOTIFY_FRESHING = 2;

    private static final int STATE_NOTIFY_COMPLETE = 3;

    /**
     * 表示上一次的Y坐标
     */
    private float lastTouchY = -1;

    /**
     * 当前通知的状态
     */
    private int state = -1;

    /**
     * 控制下拉刷新事件可使能
     */
    private boolean pullRefreshEnabled;

    /**
     * Gates header dragging and the start of a refresh; it is set from the refreshEnable XML
     * attribute.
     */
    private boolean refreshEnable = true;

    /**
     * Set when a refresh starts and cleared only by setPullRefreshEnableImmediate(true); while it
     * is set, drags no longer change the state, and the header settles at refreshThreshold.
     */
    private boolean refreshing = false;

    private boolean lastItemVisible = false;

    private int headerScrollMode;

    private static final int HEADER_SCROLL_COLLAPSE = 0;

    /**
     * Header height in pixels past which a release starts a refresh.
     */
    private int refreshThreshold;

    private PullRefreshListViewHeader header;

    public PullRefreshBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullRefreshEnabled = true;
        if (isInEditMode()) {
            return;
        }
        initView(context);
        parseAttributes(attrs, context);
    }

    /**
     * Changes the header height by delta pixels; when refresh is enabled and idle, it picks the
     * hide or pull state from the new height compared with refreshThreshold.
     */
    private void updateHeaderHeight(float delta) {
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        if (refreshEnable && !refreshing) {// 未处于刷新状态，更新箭头
            if (header.getVisiableHeight() <= refreshThreshold) {
                setState(STATE_NOTIFY_HIDE);
            } else {
                setState(STATE_NOTIFY_PULL);
            }
        }
    }

    /**
     * Only a listener that also implements OnPullScrollListener hears about header movement.
     */
    private void notifyScrollListener() {
        if (mScrollListener instanceof OnPullScrollListener) {
            ((OnPullScrollListener) mScrollListener).onPullScroll(this);
        }
    }

    private void initView(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The call must go to super, because this class's setOnScrollListener only stores the
        // caller's listener, and the list has to report its scrolling here.
        super.setOnScrollListener(this);
        header = new PullRefreshListViewHeader(context);
        lastUpdateView = header.findViewById(R.id.pull_refresh_listview_header_lastupdate);
        this.addHeaderView(header);
        refreshThreshold = context.getResources().getDimensionPixelSize(R.dimen.list_item_height_myself);
    }

    /**
     * 解析自定义属性
     * @param attrs 自定义属性
     * @param context {@link Context}
     */
    private void parseAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {

            String namespace = "http://schemas.android.com/apk/res-auto";

            // A missing pullTip or pullHeaderBg yields -1 and is skipped, while a missing
            // refreshEnable defaults to true.
            int pullTip = attrs.getAttributeResourceValue(namespace, "pullTip", -1);
            boolean pullRefreshEnable = attrs.getAttributeBooleanValue(namespace, "refreshEnable", true);
            int pullHeaderBg = attrs.getAttributeResourceValue(namespace, "pullHeaderBg", -1);

            if (pullTip > -1) {
                header.setPullTip(pullTip);
            }
            if (pullHeaderBg > -1) {
                header.setBg(context.getResources().getColor(pullHeaderBg));
            }
            setPullRefreshEnable(pullRefreshEnable);
        }
    }

    /**
     * 设置当前ListView的状态
     * @param state 当前listview的状态，见STATE_NOTIFY_HIDE,STATE_NOTIFY_PULL,STATE_NOTIFY_FRESHING,
     *            STATE_NOTIFY_COMPLETE
     */
    private void setState(int state) {
        if (header != null) {
            header.setState(state);
        }
        // The header receives every state, but the listener hears only actual changes.
        if (this.state != state) {
            this.state = state;
            if (onPullRefreshListener != null) onPullRefreshListener.onStateChanged(state);
        }
    }

    private void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) {
            // Hiding is delayed by 600 ms, while showing takes effect at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastUpdateView.setVisibility(View.INVISIBLE);
                }
            }, 600);
        } else {
            lastUpdateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置Header到initial高度
     * 但是当前是处于刷新状态且高度大于{@link #refreshThreshold}的时候，重置到{@link #refreshThreshold}
     */
    void resetHeader() {
        int visibleHeight = header.getVisiableHeight();
        if (visibleHeight == 0) {// 处于初始状态
            return;
        }
        // While refreshing at or below the threshold, the header already has its resting size, so
        // no animation is needed.
        if (refreshing && visibleHeight <= refreshThreshold) {// 正在刷新且高度不大于刷新高度
            return;
        }
        int finalHeight = 0;// default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && visibleHeight > refreshThreshold) {
            finalHeight = refreshThreshold;// remain same height if is refreshing
        }
        headerScrollMode = HEADER_SCROLL_COLLAPSE;
        // The Scroller's Y runs from the current height to finalHeight over 400 ms; for example, a
        // height of 300 with a threshold of 120 while refreshing moves by -180 and ends at 120.
        mScroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, 400);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (isInEditMode()) return;

        if (mScroller.computeScrollOffset()) {
            // The Scroller's current Y is applied as the header height, not as a list scroll
            // offset.
            if (headerScrollMode == HEADER_SCROLL_COLLAPSE) header.setVisiableHeight(mScroller.getCurrY());
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // With 10 items, first visible 6 and 3 visible, 9 >= 9 counts as the end; an empty list
        // never does.
        lastItemVisible = totalItemCount > 0
                && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (onPullRefreshListener != null && lastItemVisible) onPullRefreshListener.onLastItemVisible();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float deltaY;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // Raw screen coordinates keep the delta independent of the header resizing the list's
            // contents under the finger.
            lastTouchY = ev.getRawY();
            break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a recorded down starts from its own position, so its
                // first delta is 0.
                if (lastTouchY == -1) lastTouchY = ev.getRawY();
                deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // 只有在刷新功能使能的情况下才对前端进行滑动响应 否则什么都不作
                if (refreshEnable) {
                    // The header reacts only when the top row is shown, and either the header is
                    // already open or the finger moves down; this lets an open header shrink on an
                    // upward drag.
                    if (getFirstVisiblePosition() == 0
                            && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                        // Damping makes the header follow at 1/1.8 of the finger, so a 90 px drag
                        // adds 50 px.
                        updateHeaderHeight(deltaY / 1.8f);
                        notifyScrollListener();
                    }
                }
                break;
            // Up, cancel and every other action land here, ending the drag and clearing the last
            // Y.
            default:
                lastTouchY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (refreshEnable && header.getVisiableHeight() > refreshThreshold) {
                        // With no listener or with pullRefreshEnabled false, no refresh starts
                        // and the header just collapses.
                        if (onPullRefreshListener != null && pullRefreshEnabled) {
                            refreshing = true;
                            setState(STATE_NOTIFY_FRESHING);
                            onPullRefreshListener.onRefresh();
                        }
                    }
                    // The collapse runs even right after a refresh starts, when resetHeader brings
                    // the header back to refreshThreshold instead of zero.
                    resetHeader();
                }
                break;
        }
        // The list still handles the event itself, so normal scrolling keeps working alongside the
        // header drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnPullRefreshListViewListener(OnPullRefreshListener listener) {
        onPullRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is only stored, and this class forwards scroll calls to it, because super
        // is registered with this object.
        mScrollListener = l;
    }

    public void setPullRefreshEnableImmediate(boolean enable) {
        // Passing false only blocks new refreshes; the current state and header are left alone.
        pullRefreshEnabled = enable;
        if (pullRefreshEnabled) {
            refreshing = false;
            setState(STATE_NOTIFY_COMPLETE);
            resetHeader();
        }
    }

    public void setRefreshTime(String refreshTime) {

    }

    /**
     * 当前ListView的滚动监听接口
     */
    interface OnPullScrollListener extends OnScrollListener {
        void onPullScroll(View v);
    }

    /**
     * Only toggles the visibility of the last-update view; refreshEnable and the drag behaviour
     * are unchanged.
     */
    public void setRefreshEnableButPull(boolean refreshEnableButPull) {
        if (!refreshEnableButPull) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastUpdateView.setVisibility(View.INVISIBLE);
                }
            }, 600);
        } else {
            lastUpdateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前下拉刷新事件监听接口
     */
    interface OnPullRefreshListener {
        /**
         * 响应下拉刷新操作
         */
        void onRefresh();

        /**
         * 滚动到最底部
         */
        void onLastItemVisible();

        /**
         * 当前的状态改变的时候回调的接口
         * @param state 状态
         */
        void onStateChanged(int state);
    }

}
