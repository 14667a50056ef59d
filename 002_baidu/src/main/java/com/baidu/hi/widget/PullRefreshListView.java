/*
 * Adds pull-to-refresh behaviour to a list view: a header is pulled down from the top and, for
 * header type 4 only, a footer is pulled up at the bottom to load more. A finger drag grows the
 * header or footer by the move distance divided by 1.8, and each resize arms or disarms the
 * refresh through integer states reported to the RefreshListener. On release, or when scrolling
 * goes idle at an edge, refreshing or footerLoading is set and onRefresh or onLoadMore fires. A
 * Scroller then animates the height back, and computeScroll applies it frame by frame, with
 * scrollTarget selecting header or footer. Callers end a cycle with finishRefreshing or
 * finishLoadMore.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;

public class PullRefreshListView extends BaseListView implements AbsListView.OnScrollListener {

    private static final int HEADER_TYPE_CUSTOMIZED = 1;

    private static final int HEADER_TYPE_SIMPLE = 2;

    private static final int HEADER_TYPE_DYNAMIC = 3;

    private static final int HEADER_TYPE_SIMPLE_PULLDOWN = 4;

    /**
     * Fixed in the constructor to one of the four HEADER_TYPE values, and it decides which header
     * views exist: topHeader for types 2 and 4, headerView for 1, simpleHeaderView for 3, footer
     * only for 4. Branches touch only the views built for the current type.
     */
    private final int headerType;

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();

        void onStateChanged(int state);
    }

    /**
     * bindView receives this list view whenever a drag or a running animation changes the header
     * or footer height, so the listener can track the header as well as normal list scrolling.
     */
    interface ScrollAttachListener extends AbsListView.OnScrollListener {

        void bindView(View view);

    }

    private Scroller mScroller;
    /**
     * The client's scroll listener, kept apart because the view registers itself with the
     * superclass as its own scroll listener.
     */
    private AbsListView.OnScrollListener mScrollListener;
    private PullRefreshListViewHeader headerView;
    private PullRefreshSimpleListViewHeader simpleHeaderView;
    private SimplePullRefreshHeader topHeader;
    private SimplePullRefreshHeader footer;
    private RefreshListener refreshListener;
    /**
     * -1 means no reference touch position yet; onTouchEvent then takes the current raw Y so the
     * first move yields a zero delta instead of a jump.
     */
    private float lastTouchY = -1;
    /**
     * Vertical delta of the last ACTION_MOVE only (negative when the finger moved up), read on
     * release and in onScrollStateChanged to decide whether load-more should fire.
     */
    private float moveDeltaY = 0;

    /**
     * Separate from pullRefreshEnable: setRefreshEnableButPull clears only this one, which stops
     * types 2 and 4 from arming or starting a refresh while the header can still be dragged.
     */
    private boolean pullRefreshAllowed = true;
    /**
     * When false, a release still sets refreshing but neither calls onRefresh nor changes the
     * header state.
     */
    private boolean pullRefreshImmediate;

    private boolean refreshing = false;
    /**
     * Starts at -1 so the first setHeaderState call, even with state 0, counts as a change and
     * reaches the listener.
     */
    private int headerState = -1;
    /**
     * atTop and atBottom are updated in onScroll (atTop for types 2 and 4, atBottom for type 4)
     * and read by the touch and idle handlers.
     */
    private boolean atTop = false;
    private boolean atBottom = false;
    /**
     * 0 means the Scroller is animating the header height, 1 means the footer height;
     * computeScroll reads this.
     */
    private int scrollTarget;

    private int footerState = -1;

    /**
     * Resting height of the type 4 footer while loading; a footer pulled beyond it arms load-more.
     */
    private int footerHeight;

    /**
     * pullDownEnabled lets the footer be dragged at all; pullDownRefreshable decides whether the
     * drag can arm or start a load; pullDownEnabledImmediate decides whether onLoadMore is
     * actually called.
     */
    private boolean pullDownEnabled = true;
    private boolean pullDownRefreshable = true;
    private boolean pullDownEnabledImmediate = true;

    private boolean pullRefreshEnable = true;
    private boolean footerLoading = false;
    /**
     * Header height in pixels that a pull must exceed to arm a refresh. For type 1 it stays 0
     * until the header content is first laid out.
     */
    int refreshThreshold;

    View headerContentView, footerContentView;

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    /**
     * Grows or shrinks the visible header by deltaY and re-evaluates the armed state. For example,
     * with a threshold of 100, a header at 80 and deltaY 30, it becomes 110 and state 1 is set.
     * While refreshing, the state is left alone so the refresh display is not overwritten. Types 2
     * and 4 also require pullRefreshAllowed before they arm.
     */
    private void moveHeader(float deltaY) {
        if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            topHeader.setVisiableHeight((int) deltaY + topHeader.getVisiableHeight());

            if (pullRefreshEnable && !refreshing) {
                // 未处于刷新状态，更新箭头
                if (pullRefreshAllowed && topHeader.getVisiableHeight() > refreshThreshold) {
                    setHeaderState(1);
                } else {
                    setHeaderState(0);
                }
            }
        } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
            headerView.setVisiableHeight((int) deltaY + headerView.getVisiableHeight());

            if (pullRefreshEnable && !refreshing) {
                // 未处于刷新状态，更新箭头
                if (headerView.getVisiableHeight() > refreshThreshold) {
                    setHeaderState(1);
                } else {
                    setHeaderState(0);
                }
            }
        } else if (headerType == HEADER_TYPE_DYNAMIC) {
            simpleHeaderView.setVisiableHeight((int) deltaY + simpleHeaderView.getVisiableHeight());

            if (pullRefreshEnable && !refreshing) {
                // 未处于刷新状态，更新箭头
                if (simpleHeaderView.getVisiableHeight() > refreshThreshold) {
                    setHeaderState(1);
                } else {
                    setHeaderState(0);
                }
            }
        }
    }

    /**
     * Only listeners that implement ScrollAttachListener are told; a plain OnScrollListener gets
     * nothing here.
     */
    private void notifyScrollListener() {
        if (mScrollListener instanceof ScrollAttachListener) {
            ((ScrollAttachListener) mScrollListener).bindView(this);
        }
    }

    /**
     * Animates the type 4 footer toward footerHeight over 400 ms; it does not collapse it to 0.
     * For other types curHeight stays 0 and the method returns at once. For example, if
     * footerHeight were 60 and the footer were at 150, the scroll runs from 150 by -90.
     */
    private void animateFooterBack() {
        int curHeight = 0;
        if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            curHeight = footer.getVisiableHeight();
        }

        if (curHeight == 0) {
            return;
        }

        // While a load is running, a footer already at or under its resting height is left where
        // it is.
        if (footerLoading && curHeight <= this.footerHeight) {
            return;
        }

        int targetHeight = 0;
        if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            targetHeight = this.footerHeight;
        }

        // Must be set before the scroll starts so computeScroll writes the animated height into
        // the footer, not the header.
        scrollTarget = 1;
        mScroller.startScroll(0, curHeight, 0, targetHeight - curHeight, 400);
        // The invalidate starts the computeScroll loop that applies the animated values.
        invalidate();
    }

    /**
     * Builds the header (and the type 4 footer) and adds them in the constructor, before any
     * adapter can be set. It also registers the view with the superclass as its scroll listener so
     * atTop and atBottom are tracked.
     */
    private void initPullViews(final Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);
        if (headerType == HEADER_TYPE_SIMPLE) {
            topHeader = new SimplePullRefreshHeader(context, false);
            headerContentView = topHeader.findViewById(R.id.refresh_header_content);
            addHeaderView(topHeader);
            refreshThreshold = context.getResources().getDimensionPixelSize(R.dimen.px_45);
        } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
            headerView = new PullRefreshListViewHeader(context);
            headerContentView = headerView.findViewById(R.id.listview_header_content);
            addHeaderView(headerView);
            // The threshold for type 1 equals the measured height of the header content. That
            // height is unknown until layout, so it is read on the first global layout and the
            // listener is then removed.
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    refreshThreshold = headerContentView.getHeight();
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else if (headerType == HEADER_TYPE_DYNAMIC) {
            simpleHeaderView = new PullRefreshSimpleListViewHeader(context);
            headerContentView = simpleHeaderView.findViewById(R.id.listview_header_content);
            addHeaderView(simpleHeaderView);
            // The dynamic header needs a pull six times the simple threshold before it arms.
            refreshThreshold = context.getResources().getDimensionPixelSize(R.dimen.px_45) * 6;
        } else if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            topHeader = new SimplePullRefreshHeader(context, false);
            headerContentView = topHeader.findViewById(R.id.refresh_header_content);
            addHeaderView(topHeader);
            refreshThreshold = context.getResources().getDimensionPixelSize(R.dimen.px_45);
            footer = new SimplePullRefreshHeader(context, true);
            footerContentView = footer.findViewById(R.id.refresh_header_content);
            addFooterView(footer);
            footerHeight = context.getResources().getDimensionPixelSize(R.dimen.px_45);
        }
    }

    /**
     * In the layout editor, setup is skipped, so mScroller and the header views stay null;
     * computeScroll checks isInEditMode for that reason.
     */
    public PullRefreshListView(Context context, AttributeSet attrs, int headerType) {
        super(context, attrs);
        this.headerType = headerType;
        this.pullRefreshImmediate = true;
        if (isInEditMode()) {
            return;
        }
        initPullViews(context);
        readAttributes(attrs, context);
    }

    /**
     * Reads the res-auto attributes pullTip (type 1 only), pullHeaderBg (a colour resource applied
     * to every header view of the type) and refreshEnable (default true). The -1 default marks an
     * absent resource.
     */
    private void readAttributes(AttributeSet attrs, Context context) {
        if (attrs == null) {
            return;
        }
        int headerTextId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "pullTip", -1);
        boolean refreshEnable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "refreshEnable", true);
        int headerBgId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "pullHeaderBg", -1);

        if (headerTextId > -1 && headerType == HEADER_TYPE_CUSTOMIZED) {
            headerView.setPullTip(headerTextId);
        }

        if (headerBgId > -1) {
            if (headerType == HEADER_TYPE_SIMPLE) {
                topHeader.setBg(context.getResources().getColor(headerBgId));
            } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
                headerView.setBg(context.getResources().getColor(headerBgId));
            } else if (headerType == HEADER_TYPE_DYNAMIC) {
                simpleHeaderView.setBg(context.getResources().getColor(headerBgId));
            } else if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                topHeader.setBg(context.getResources().getColor(headerBgId));
                footer.setBg(context.getResources().getColor(headerBgId));
            }
        }

        setPullRefreshEnable(refreshEnable);
        // Type 4 starts with footer load-more disabled; a caller must call
        // setPullDownRefreshEnable(true) to turn it on.
        if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            setPullDownRefreshEnable(false);
        }
    }

    /**
     * Always pushes the state to the type 4 footer, but notifies the listener only when the value
     * changes. The listener gets the same integer codes as from setHeaderState, with nothing to
     * say whether header or footer sent them.
     */
    private void setFooterState(int state) {
        if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN && footer != null) {
            footer.setState(state);
        }
        if (footerState != state) {
            footerState = state;
            if (refreshListener != null) {
                refreshListener.onStateChanged(state);
            }
        }
    }

    /**
     * Forwards the state to whichever header view the type built, even when unchanged, and
     * notifies onStateChanged only on an actual change.
     */
    private void setHeaderState(int state) {
        if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            if (topHeader != null) {
                topHeader.setState(state);
            }
        } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
            if (headerView != null) {
                headerView.setState(state);
            }
        } else if (headerType == HEADER_TYPE_DYNAMIC) {
            if (simpleHeaderView != null) {
                simpleHeaderView.setState(state);
            }
        }
        if (headerState != state) {
            headerState = state;
            if (refreshListener != null) {
                refreshListener.onStateChanged(state);
            }
        }
    }

    /**
     * Footer counterpart of moveHeader, used only by type 4. A positive dy grows the footer, and
     * it arms (state 1) only when the footer exceeds footerHeight, pullDownRefreshable is set and
     * no load is running.
     */
    private void moveFooter(float dy) {
        if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            footer.setVisiableHeight((int) dy + footer.getVisiableHeight());

            if (pullDownEnabled && !footerLoading) {
                if (pullDownRefreshable && footer.getVisiableHeight() > footerHeight) {
                    setFooterState(1);
                } else {
                    setFooterState(0);
                }
            }
        }
    }

    /**
     * Resets the footer state and settles its height, but leaves footerLoading set;
     * clearFooterLoading must be called after this, since this method does nothing once the flag
     * is cleared.
     */
    public void finishLoadMore() {
        if (footerLoading && headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            setFooterState(0);
            animateFooterBack();
        }
    }

    public void clearFooterLoading() {
        if (footerLoading) {
            footerLoading = false;
        }
    }

    /**
     * Animates the header from its current height. Types 2 and 4 always settle at
     * refreshThreshold. Types 1 and 3 collapse to 0 unless a refresh is running with the header
     * above the threshold. For example, with a threshold of 100 and a header at 160 while
     * refreshing, it scrolls by -60; when not refreshing, types 1 and 3 scroll by -160.
     */
    void scrollHeaderBack() {
        int curHeight = 0;
        if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            curHeight = topHeader.getVisiableHeight();
        } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
            curHeight = headerView.getVisiableHeight();
        } else if (headerType == HEADER_TYPE_DYNAMIC) {
            curHeight = simpleHeaderView.getVisiableHeight();
        }

        if (curHeight == 0) {
            return;
        }

        if (refreshing && curHeight <= this.refreshThreshold) {
            // 处于刷新状态且未超过刷新阈值，头部位置不动
            return;
        }
        int finalHeight = 0;
        if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            finalHeight = this.refreshThreshold;
        } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
            if (refreshing && curHeight > this.refreshThreshold) {
                finalHeight = this.refreshThreshold;
            }
        } else if (headerType == HEADER_TYPE_DYNAMIC) {
            if (refreshing && curHeight > this.refreshThreshold) {
                finalHeight = this.refreshThreshold;
            }
        }
        // 大于刷新阈值并且处于刷新状态，头部位置在刷新阈值位置
        scrollTarget = 0;
        mScroller.startScroll(0, curHeight, 0, finalHeight - curHeight, 400);
        invalidate();
    }

    /**
     * refreshing is cleared first, so the following scrollHeaderBack collapses types 1 and 3 to 0.
     * Those types show state 3 for 200 ms before moving back.
     */
    public void finishRefreshing() {
        if (refreshing) {
            refreshing = false;
            if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                setHeaderState(0);
                scrollHeaderBack();
            } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
                setHeaderState(3);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollHeaderBack();
                    }
                }, 200L);
            } else if (headerType == HEADER_TYPE_DYNAMIC) {
                setHeaderState(3);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollHeaderBack();
                    }
                }, 200L);
            }
        }
    }

    /**
     * Same as finishRefreshing but refreshing stays true. scrollHeaderBack therefore leaves a
     * header at or below the threshold in place and pulls a taller one down only to the threshold.
     * A later clearRefreshing or finishRefreshing is needed before another refresh can start.
     */
    public void finishRefreshingDelayed() {
        if (refreshing) {
            if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                setHeaderState(0);
                scrollHeaderBack();
            } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
                setHeaderState(3);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollHeaderBack();
                    }
                }, 200L);
            } else if (headerType == HEADER_TYPE_DYNAMIC) {
                setHeaderState(3);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollHeaderBack();
                    }
                }, 200L);
            }
        }
    }

    /**
     * Drops the flag only; the header state and height are left for the caller to reset.
     */
    public void clearRefreshing() {
        if (refreshing) {
            refreshing = false;
        }
    }

    /**
     * Called on each frame while the Scroller runs: the current Y becomes the visible height of
     * the part chosen by scrollTarget, and postInvalidate requests the next frame until
     * computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        if (isInEditMode()) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                    topHeader.setVisiableHeight(mScroller.getCurrY());
                } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
                    headerView.setVisiableHeight(mScroller.getCurrY());
                } else if (headerType == HEADER_TYPE_DYNAMIC) {
                    simpleHeaderView.setVisiableHeight(mScroller.getCurrY());
                }
                postInvalidate();
                notifyScrollListener();
            } else if (scrollTarget == 1) {
                if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                    footer.setVisiableHeight(mScroller.getCurrY());
                }
                postInvalidate();
                notifyScrollListener();
            }
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            if (headerType == HEADER_TYPE_DYNAMIC) {
                // 头部滚出可见区域后收起并重置状态
                if (firstVisibleItem == 1) {
                    simpleHeaderView.setVisiableHeight(0);
                    setHeaderState(0);
                }
            } else {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            atTop = (firstVisibleItem == 0);
        }

        if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            // Counts as bottom when the visible range reaches the second-to-last item: for
            // example, 20 items with first 15 and 4 visible gives 19 >= 19. totalItemCount
            // includes the header and footer rows.
            atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }

        boolean isBottom = view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1;

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 假如状态是IDLE
            if ((headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN)
                    && pullRefreshAllowed && atTop && !refreshing) {
                // Set even with no listener or with pullRefreshImmediate off, so a later refresh
                // is blocked until finishRefreshing or clearRefreshing.
                refreshing = true;
                if (refreshListener != null && pullRefreshImmediate) {
                    refreshListener.onRefresh();
                    setHeaderState(1);
                    LogUtil.d("SPECIFIC", "UnreadMsgLocation::onScrollStateChanged" + " Scroll header status 触发刷新");
                }
            }

            if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN && pullDownRefreshable && isBottom
                    && !footerLoading && moveDeltaY <= 0) {
                footerLoading = true;
                if (refreshListener != null && pullDownEnabledImmediate) {
                    refreshListener.onLoadMore();
                    setFooterState(1);
                    LogUtil.d("SPECIFIC", "UnreadMsgLocation::onScrollStateChanged" + " Scroll footer status 触发刷新");
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {

        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                moveDeltaY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Delta relative to the previous event; raw coordinates keep it independent of the
                // list's own scrolling.
                final float deltaY = ev.getRawY() - lastTouchY;
                moveDeltaY = deltaY;
                lastTouchY = ev.getRawY();
                if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                    // 列表位于顶部，且头部已露出或正在下拉
                    if (pullRefreshEnable && getFirstVisiblePosition() == 0
                            && (topHeader.getVisiableHeight() > 0 || deltaY > 0)) {
                        // Dividing by 1.8 makes the header follow the finger with resistance: a 90
                        // px drag grows it by 50 px. The drag only starts at the top with the
                        // finger moving down, then keeps going both ways while the header is
                        // shown.
                        moveHeader(deltaY / 1.8f);
                        notifyScrollListener();
                    }
                } else if (headerType == HEADER_TYPE_CUSTOMIZED) {
                    // 列表位于顶部，且头部已露出或正在下拉
                    if (pullRefreshEnable && getFirstVisiblePosition() == 0
                            && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                        moveHeader(deltaY / 1.8f);
                        notifyScrollListener();
                    }
                } else if (headerType == HEADER_TYPE_DYNAMIC) {
                    // 列表位于顶部，且头部已露出或正在下拉
                    if (pullRefreshEnable && getFirstVisiblePosition() == 0
                            && (simpleHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                        moveHeader(deltaY / 1.8f);
                        notifyScrollListener();
                    }
                }

                if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                    if (pullDownEnabled && atBottom
                            && (footer.getVisiableHeight() > 0 || deltaY < 0)) {
                        // Negated because an upward finger move (negative delta) must grow the
                        // footer.
                        moveFooter(-deltaY / 1.8f);
                        notifyScrollListener();
                    }
                }

                break;

            // Handles every action other than down or move, such as up and cancel: it ends the
            // gesture, decides whether to start a refresh or load, and animates the parts back.
            default:
                lastTouchY = -1;
                int firstVisiablePosition = getFirstVisiblePosition();
                int lastVisiablePosition = getLastVisiblePosition();
                int count = -1;
                if (getAdapter() != null) {
                    count = getAdapter().getCount();
                }
                if (firstVisiablePosition == 0) {
                    if (headerType == HEADER_TYPE_CUSTOMIZED) {
                        // Types 1 and 3 start a refresh only when the header was released above
                        // the threshold.
                        if (pullRefreshEnable
                                && headerView.getVisiableHeight() > refreshThreshold) {
                            refreshing = true;
                            if (refreshListener != null && pullRefreshImmediate) {
                                setHeaderState(2);
                                refreshListener.onRefresh();
                            }
                        }
                    } else if (headerType == HEADER_TYPE_DYNAMIC) {
                        if (pullRefreshEnable
                                && simpleHeaderView.getVisiableHeight() > refreshThreshold) {
                            refreshing = true;
                            if (refreshListener != null && pullRefreshImmediate) {
                                setHeaderState(2);
                                refreshListener.onRefresh();
                            }
                        }
                    } else if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                        // Types 2 and 4 start a refresh on any release while position 0 is visible
                        // and atTop holds, whatever the pulled height.
                        if (pullRefreshAllowed && atTop && !refreshing) {
                            refreshing = true;
                            if (refreshListener != null && pullRefreshImmediate) {
                                setHeaderState(1);
                                refreshListener.onRefresh();
                                LogUtil.d("SPECIFIC", "UnreadMsgLocation::ACTION_UP触发刷新");
                            }
                        }
                    }

                    // Runs whether or not a refresh started, so the header settles at the
                    // threshold or collapses.
                    scrollHeaderBack();
                }

                // Compares the adapter count, which includes header and footer rows once they are
                // added, with the last visible position: for example, a count of 20 and a last
                // visible position of 19 give 1 < 2.
                if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN && count - lastVisiablePosition < 2) {
                    // An upward final move at the bottom starts loading; any other final move ends
                    // a shown footer's load.
                    if (moveDeltaY < 0) {
                        if (pullDownRefreshable && !footerLoading) {
                            footerLoading = true;
                            if (refreshListener != null && pullDownEnabledImmediate) {
                                setFooterState(1);
                                refreshListener.onLoadMore();
                                LogUtil.d("SPECIFIC", "UnreadMsgLocation::ACTION_UP触发刷新onMore");
                            }
                        }
                        animateFooterBack();
                    } else {
                        if (footer != null
                                && (footer.isShown() || footer.getVisibility() == View.VISIBLE)) {
                            // finishLoadMore must run before clearFooterLoading, because it does
                            // nothing once footerLoading is false.
                            finishLoadMore();
                            clearFooterLoading();
                        }
                    }
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Only pullDownRefreshable changes, so a type 4 footer can still be dragged but never arms or
     * loads. The footer content is hidden after a delay (400 ms for type 4, otherwise 600 ms).
     * Re-enabling type 4 leaves its visibility unchanged.
     */
    public void setRefreshEnableButPullDown(boolean enable) {
        pullDownRefreshable = enable;
        if (!enable) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    footerContentView.setVisibility(View.INVISIBLE);
                }
            };

            long delayMillis = 600L;
            if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                delayMillis = 400L;
            }
            postDelayed(runnable, delayMillis);
        } else if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            // 目前Simple_Pulldown无用下拉刷新无刷新按钮展示
        } else {
            footerContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only pullRefreshAllowed changes. Types 1 and 3 do not read it when dragging or releasing, so
     * for them this changes only the header content visibility. Hiding is delayed by 400 ms for
     * types 2 and 4, otherwise by 600 ms.
     */
    public void setRefreshEnableButPull(boolean enable) {
        pullRefreshAllowed = enable;
        if (!enable) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    headerContentView.setVisibility(View.INVISIBLE);
                }
            };
            long delayMillis = 600L;
            if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                delayMillis = 400L;
            }
            postDelayed(runnable, delayMillis);
        } else {
            headerContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns footer dragging and loading on or off together and hides the footer content after the
     * delay. footerContentView is null-checked because it exists only for type 4.
     */
    public void setPullDownRefreshEnable(boolean enable) {
        this.pullDownEnabled = enable;
        pullDownRefreshable = enable;
        if (!enable) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (footerContentView != null) {
                        footerContentView.setVisibility(View.INVISIBLE);
                    }
                }
            };

            long delayMillis = 600L;
            if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                delayMillis = 400L;
            }
            postDelayed(runnable, delayMillis);
        } else if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            // 简化头部类型不在此展示刷新按钮
        } else if (footerContentView != null) {
            footerContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When false, a qualifying release or idle still sets footerLoading but onLoadMore is not
     * called. Turning it back on for type 4 resets the footer state and settles the footer.
     */
    public void setPullDownRefreshEnableImmediate(boolean enable) {
        LogUtil.d("PullRefreshListView", "UnreadMsgLocation::setPullDownRefreshEnableImmediate " + enable);
        pullDownEnabledImmediate = enable;
        if (pullDownEnabledImmediate && headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            setFooterState(0);
            LogUtil.d("SPECIFIC", "stopRefresh--->pull down");
            animateFooterBack();
        }
    }

    /**
     * Turns header dragging and refresh arming on or off together. When disabled, the header
     * content is hidden after the delay. When enabled, only types 1 and 3 show the content again.
     */
    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
        pullRefreshAllowed = enable;
        if (!enable) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    headerContentView.setVisibility(View.INVISIBLE);
                }
            };
            long delayMillis = 600L;
            if (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
                delayMillis = 400L;
            }
            postDelayed(runnable, delayMillis);
        } else if (headerType == HEADER_TYPE_SIMPLE) {
            // 简化头部时无逻辑
        } else if (headerType == HEADER_TYPE_SIMPLE_PULLDOWN) {
            // 下拉刷新的下拉部分默认不显示刷新按钮
        } else {
            headerContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When turned on for types 2 and 4, the header state is reset and the header settles at the
     * threshold.
     */
    public void setPullRefreshEnableImmediate(boolean enable) {
        LogUtil.d("PullRefreshListView", "UnreadMsgLocation::setPullRefreshEnableImmediate " + enable);
        pullRefreshImmediate = enable;
        if (pullRefreshImmediate && (headerType == HEADER_TYPE_SIMPLE || headerType == HEADER_TYPE_SIMPLE_PULLDOWN)) {
            setHeaderState(0);
            LogUtil.d("SPECIFIC", "stopRefresh--->pull up");
            scrollHeaderBack();
        }
    }

    public void setRefreshTime(String time) {
    }

    /**
     * The only way to receive onRefresh, onLoadMore and state changes; without it, refreshes still
     * set their flags but nothing is called.
     */
    public void setPullRefreshListViewListener(RefreshListener l) {
        refreshListener = l;
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected void initView(Context context) {
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initHandler() {
    }

}
