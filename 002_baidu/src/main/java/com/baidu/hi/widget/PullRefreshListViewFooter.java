/*
 * Extends a list view with a pull-up footer at the end of the list. While the last rows are
 * visible, upward finger movement grows the footer. A release near the end after an upward last
 * move, or scrolling to rest at the bottom, sets loadingMore and asks the listener to load more.
 * Footer heights are animated through a Scroller that computeScroll reads each frame, and height
 * changes are reported to a caller's listener that implements FooterScrollListener. The view
 * registers itself as its own scroll listener and forwards each callback to the caller's listener.
 * Only footer type 5 builds a footer and gets this behaviour.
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
import com.baidu.hi.utils.LogUtil;

public class PullRefreshListViewFooter extends BaseListView implements OnScrollListener {

    private boolean pullDownEnabled = true;
    private boolean refreshEnabled = true;
    private boolean immediateRefreshEnabled = true;
    private OnScrollListener mScrollListener;
    /**
     * Set when a release at the top calls onRefresh; it blocks further refresh calls until
     * setPullDownRefreshEnableImmediate(true) clears it.
     */
    private boolean refreshing = false;
    private PullRefreshListener listener;
    /**
     * Finger Y of the previous touch event; -1 means unset, so the next event seeds it and its
     * first move delta is zero.
     */
    private float lastRawY = -1f;
    /**
     * Delta of the last ACTION_MOVE, negative for an upward move; it is zeroed on ACTION_DOWN and
     * read on release and when scrolling stops.
     */
    private float deltaY = 0f;
    private boolean firstItemVisible = false;
    private boolean lastItemVisible = false;
    /**
     * True from the moment a load-more is triggered until resetLoadingMore. While it is set,
     * dragging doesn't change the state and no new load-more starts.
     */
    private boolean loadingMore = false;

    /**
     * Last state reported to the listener; starting at -1 makes the first applyState call always
     * notify.
     */
    private int state = -1;
    private Scroller mScroller;
    private int autoScrollMode;

    /**
     * Footer height in pixels past which a drag enters state 1, and the height an animated reset
     * settles at.
     */
    private int triggerHeight;
    // Footer kind; only type 5 builds and drives a pull footer.
    private final int footerType;

    private SimplePullRefreshHeader header;
    View footerView;

    /**
     * Only ever assigned true, in the constructor.
     */
    private final boolean refreshAllowed;



    /**
     * Scroll listener that is also told whenever the footer height changes.
     */
    interface FooterScrollListener extends OnScrollListener {

        void onFooterScroll(View listView);
    }

    public interface PullRefreshListener {

        void onRefresh();

        void onStateChanged(int state);

        void onLoadMore();
    }

    /**
     * In edit mode no footer or scroller is built; computeScroll checks isInEditMode for the same
     * reason.
     */
    public PullRefreshListViewFooter(Context context, AttributeSet attrs, int footerType) {
        super(context, attrs);
        this.footerType = footerType;
        refreshAllowed = true;
        if (isInEditMode()) {
            return;
        }
        initFooter(context);
        readAttributes(attrs, context);
    }

    private void notifyHeaderScroll() {
        if (mScrollListener instanceof FooterScrollListener) {
            ((FooterScrollListener) mScrollListener).onFooterScroll(this);
        }
    }

    /**
     * Animates the footer back to its resting height.
     */
    private void resetHeader() {
        // finalHeight holds the current footer height and startHeight the target, so the scroll
        // runs from current to target; e.g. if triggerHeight were 45, a 120 px footer scrolls by
        // 45 - 120 = -75 over 400 ms.
        int finalHeight = 0;
        if (footerType == 5) {
            finalHeight = header.getVisiableHeight();
        }

        if (finalHeight == 0) {
            return;
        }

        // While loading, a footer at or below the trigger height is left as it is so it keeps
        // showing.
        if (loadingMore && finalHeight <= triggerHeight) {
            return;
        }
        int startHeight = 0;
        if (footerType == 5) {
            startHeight = triggerHeight;
        }
        // Mode 1 tells computeScroll to copy the scroller's Y into the footer height.
        autoScrollMode = 1;
        mScroller.startScroll(0, finalHeight, 0, startHeight - finalHeight, 400);

        invalidate();
    }

    private void initFooter(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Registers this view with the base class directly, because the overridden
        // setOnScrollListener only stores the caller's listener.
        super.setOnScrollListener(this);

        if (footerType == 5) {
            header = new SimplePullRefreshHeader(context, true);
            footerView = header.findViewById(R.id.local_chat_pull_header_content);
            addFooterView(header, null, false);
            triggerHeight = context.getResources().getDimensionPixelSize(R.dimen.px_45);
        }
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {
            int p = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res-auto", "pullTip", -1);
            int pB = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res-auto", "pullHeaderBg", -1);
            // The background is applied only when both pullTip and pullHeaderBg are given; pullTip
            // is not otherwise used here.
            if (p > -1 && pB > -1) {
                if (footerType == 5) {
                    header.setBg(context.getResources().getColor(pB));
                }
            }
            if (footerType == 5) {
                // Any inflation with attributes starts a type-5 footer with pulling and loading
                // disabled until a caller enables them.
                setPullDownRefreshEnable(false);
            }
        }
    }

    /**
     * The footer gets every state, but the listener is told only when the state differs from the
     * last one reported.
     */
    private void applyState(int state) {
        if (footerType == 5) {
            if (header != null) {
                header.setState(state);
            }
        }

        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    private void movePullHeader(float delta) {
        if (footerType == 5) {
            header.setVisiableHeight((int) delta + header.getVisiableHeight());
            // State is frozen while loading. Otherwise, past the trigger it becomes 1 only if
            // refreshEnabled, else 0.
            if (pullDownEnabled && !loadingMore) {
                if (refreshEnabled && header.getVisiableHeight() > triggerHeight) {
                    applyState(1);
                } else {
                    applyState(0);
                }
            }
        }
    }

    /**
     * Returns the footer to state 0 and animates it but leaves loadingMore set; resetLoadingMore
     * must follow to allow the next load.
     */
    public void finishLoadMore() {
        if (loadingMore) {
            if (footerType == 5) {
                applyState(0);
                resetHeader();
            }
        }
    }

    public void resetLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
        }
    }

    @Override
    public void computeScroll() {
        if (isInEditMode()) {
            return;
        }
        // computeScrollOffset returns false once the 400 ms animation ends, which stops the
        // postInvalidate chain.
        if (mScroller.computeScrollOffset()) {
            if (autoScrollMode == 1) {
                if (footerType == 5) {
                    header.setVisiableHeight(mScroller.getCurrY());
                }
                postInvalidate();
                notifyHeaderScroll();
            }
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (footerType == 5) {
            firstItemVisible = firstVisibleItem == 0;
        }

        if (footerType == 5) {
            // True when the last or second-to-last item is on screen; e.g. first 10, visible 9,
            // total 20 gives 19 >= 19.
            lastItemVisible = totalItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        boolean isBottom = view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount()
                - 1;

        // deltaY <= 0 means the last drag moved up or the finger didn't move, so a downward fling
        // that ends at the bottom doesn't load.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerType == 5
                && refreshEnabled && isBottom && !loadingMore && deltaY <= 0) {
            loadingMore = true;
            // loadingMore is set even when the listener is not called, which blocks further loads
            // until resetLoadingMore.
            if (listener != null && immediateRefreshEnabled) {
                listener.onLoadMore();
                applyState(1);
                LogUtil.d("SPECIFIC", "UnreadMsgLocation::onScrollStateChanged Scroll footer status 触发刷新");
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastRawY == -1f) {
            lastRawY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = e.getRawY();
                this.deltaY = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                // The local deltaY shadows the field; both hold the move since the previous event,
                // positive when the finger moves down.
                final float deltaY = e.getRawY() - lastRawY;
                this.deltaY = deltaY;
                lastRawY = e.getRawY();
                // A downward move only shrinks a footer that is already visible; an upward one can
                // start it from zero.
                if (footerType == 5
                        && pullDownEnabled
                        && lastItemVisible
                        && (header.getVisiableHeight() > 0 || deltaY < 0)) {
                    // Negated and divided by 1.8 for damping: a 90 px upward move grows the footer
                    // by 50 px.
                    movePullHeader(-deltaY / 1.8F);
                    notifyHeaderScroll();
                }
                break;
            default:
                // Every action other than down and move, such as up or cancel, ends the gesture
                // here.
                lastRawY = -1f;
                int first = getFirstVisiblePosition();
                int last = getLastVisiblePosition();
                // Without an adapter count is -1, which makes the end-of-list test below hold for
                // any last position.
                int count = getAdapter() != null ? getAdapter().getCount() : -1;
                if (first == 0) {
                    if (footerType == 5
                            && firstItemVisible && !refreshing) {
                        // Marked refreshing even without a listener, so no later release refreshes
                        // until the flag is cleared.
                        refreshing = true;
                        if (listener != null) {
                            if (refreshAllowed) {
                                listener.onRefresh();
                                LogUtil.d("SPECIFIC", "UnreadMsgLocation::ACTION_UP触发刷新");
                            }
                        }
                    }
                }
                // Near the end means fewer than two positions after the last visible one: count 20
                // with last 19 passes, last 18 doesn't.
                if (footerType == 5 && count - last < 2) {
                    if (this.deltaY < 0) {
                        if (refreshEnabled && !loadingMore) {
                            loadingMore = true;
                            if (listener != null && immediateRefreshEnabled) {
                                applyState(1);
                                listener.onLoadMore();
                                LogUtil.d("SPECIFIC", "UnreadMsgLocation::ACTION_UP触发刷新onMore");
                            }
                        }
                        // Runs whether or not a load started, so a footer above the trigger height
                        // shrinks back to it.
                        resetHeader();
                    } else {
                        if (header != null && (header.isShown() || header.getVisibility() == View.VISIBLE)) {
                            // finishLoadMore checks loadingMore, so it must run before
                            // resetLoadingMore clears it.
                            finishLoadMore();
                            resetLoadingMore();
                        }
                    }
                }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initHandler() {

    }

    @Override
    protected void initListener(Context context) {

    }

    /**
     * Enables or disables pulling the footer; disabling also hides the footer
     * content after a short delay.
     */
    public void setPullDownRefreshEnable(boolean enable) {
        pullDownEnabled = enable;
        // Disables both the drag and the load-more triggers; setRefreshEnableButPullDown changes
        // only the latter.
        refreshEnabled = enable;
        if (!enable) {
            // The footer content is hidden 400 ms later for type 5 and 600 ms later otherwise.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }, footerType == 5 ? 400 : 600);
        } else if (footerType != 5) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While off, loads still set loadingMore but skip the listener. Turning it on ends a refresh,
     * returns the footer to state 0 and animates it.
     */
    public void setPullDownRefreshEnableImmediate(boolean enable) {
        LogUtil.d("PullRefreshListViewFooter",
                "UnreadMsgLocation::setPullDownRefreshEnableImmediate " + enable);
        immediateRefreshEnabled = enable;
        if (immediateRefreshEnabled && footerType == 5) {
            refreshing = false;
            applyState(0);
            LogUtil.d("SPECIFIC", "stopRefresh--->pull down");
            resetHeader();
        }
    }

    public void setPullRefreshListViewListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnableButPullDown(boolean enable) {
        // Dragging stays possible, but with refreshEnabled false the drag never reaches state 1
        // and no load-more starts.
        refreshEnabled = enable;
        if (!enable) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerView.setVisibility(View.INVISIBLE);
                }
            }, footerType == 5 ? 400 : 600);
        } else if (footerType != 5) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshTime(String time) {
        // intentionally empty
    }
}
