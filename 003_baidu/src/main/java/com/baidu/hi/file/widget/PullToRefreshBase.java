/*
 * Wraps one scrollable child in a vertical LinearLayout and turns a drag past its edge into a
 * refresh request. onInterceptTouchEvent and onTouchEvent share initialY, lastY and dragging. A
 * move past the touch slop towards an edge that is ready and allowed starts a drag. The container
 * then scrolls itself by half the pull. Lifting the finger beyond the threshold sets refreshing
 * and calls the listener. Subclasses supply the child and the two edge tests, and the owner must
 * call onRefreshComplete before another pull can start.
 */
package com.baidu.hi.file.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉/上拉刷新容器：包住一个可滚动的 View（getRefreshableView），在其滚到顶部时下拉、滚到底部时上拉，
 * 松手超过阈值即回调 OnRefreshListener，直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 允许的刷新方向
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase<?> refreshView);
    }

    /**
     * Pull distance, in dp, that starts a refresh when the finger is lifted.
     */
    private static final int REFRESH_THRESHOLD_DP = 60;

    private final T refreshableView;
    /**
     * Smallest finger travel, in pixels, that counts as a pull rather than a tap.
     */
    private final int touchSlop;
    private final int refreshThreshold;

    /**
     * The allowed directions; DISABLED makes both touch handlers return false at once.
     */
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * The direction of the pull being made or of the refresh that is running.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    private boolean dragging;
    /**
     * Where the gesture went down; with lastY, the latest finger position, it gives the pull so
     * far as lastY minus initialY.
     */
    private float initialY;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Truncated to an int: at density 1.5, 60 dp gives 90 px, and at 2.75 it gives 165 px.
        refreshThreshold = (int) (REFRESH_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        // The only child, filling the container, so scrolling the container moves the whole
        // content.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the content is scrolled to its very top, so a downward pull may start.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the content is scrolled to its very end, so an upward pull may start.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        // null becomes DISABLED, so getMode never returns null.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ends the running refresh, so the next pull can start another.
     */
    public final void onRefreshComplete() {
        // Until this is called, refreshing stays true and both touch handlers ignore every event.
        refreshing = false;
        dragging = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, or when no direction is allowed, every touch passes through to the
        // content.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start point for both directions and resets dragging, so a gesture
                // never inherits the previous gesture's state.
                initialY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content, which then gets
        // ACTION_CANCEL; the later moves go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                dragging = false;
                // Claims the gesture, so that moves keep arriving here when no child took the down
                // event.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content may have left the touch to this view, so the pull can start here too.
                if (!dragging) {
                    startDragIfPulled(event.getY());
                }
                if (dragging) {
                    // lastY is updated before pullDistance reads it. For example, 100 px pulled
                    // down gives scrollTo(0, -50), which shows the content 50 px lower; 100 px
                    // pulled up at the end gives scrollTo(0, 50).
                    lastY = event.getY();
                    // Half of the finger's travel moves the content, so the pull feels resisted.
                    scrollTo(0, pullDistance() / -2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The content snaps back before the threshold test; the distance still comes
                    // from lastY, which holds the last move rather than the up position.
                    scrollTo(0, 0);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(pullDistance()) >= refreshThreshold) {
                        // Set before the callback, so touches are ignored from here until
                        // onRefreshComplete, even when no listener is set.
                        refreshing = true;
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards a side that is ready and
     * allowed to refresh.
     */
    private void startDragIfPulled(float y) {
        float dy = y - initialY;
        // The downward side is tested first. With BOTH allowed and both edges ready, as on an
        // empty list, the sign of dy decides; a dy within plus or minus touchSlop starts nothing.
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
            dragging = true;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
            dragging = true;
        }
        // lastY follows the finger even when no drag starts, while initialY stays put, so a slow
        // pull is measured from the down point.
        lastY = y;
    }

    /**
     * Distance pulled in the current direction: positive down from the top, negative up from the
     * end, 0 when the finger went the other way.
     */
    private int pullDistance() {
        float dy = lastY - initialY;
        if (currentMode == Mode.PULL_FROM_START) {
            // For example, a finger 30 px above the start during a downward pull gives 0, not -30,
            // so the content never scrolls the wrong way.
            return (int) Math.max(0, dy);
        }
        return (int) Math.min(0, dy);
    }
}
