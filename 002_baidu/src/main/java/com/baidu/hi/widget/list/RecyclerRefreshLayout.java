/*
 * Keeps one pixel offset that says how far the list is pulled. Touch handling writes it,
 * setRefreshing pins or clears it, and onLayout places both children from it according to the
 * refresh style. A drag starts in onInterceptTouchEvent only when the list is already at its top
 * and the finger has moved down past the touch slop; onTouchEvent then receives the moves. The
 * threshold is the refresh view's measured height plus the initial offset, so no pull can start a
 * refresh until the refresh view has been measured.
 */
package com.baidu.hi.widget.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one scrolling child (the list) and a refresh view above it. Pulling the list down while it
 * is at its top drags it; letting go past the refresh view's height starts a refresh, reported to
 * the {@link OnRefreshListener}, until {@link #setRefreshing(boolean)} ends it. The refresh view
 * is told each stage when it is a {@link RefreshHeader}.
 */
public class RecyclerRefreshLayout extends ViewGroup {

    /**
     * NORMAL: the refresh view moves down with the list; PINNED: it stays at the top and the list
     * moves below it; FLOAT: it moves down over the list, which stays in place.
     */
    public enum RefreshStyle {
        NORMAL, PINNED, FLOAT
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Pulls move the list by half the finger's way. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private View target;
    private View refreshView;
    private RefreshStyle refreshStyle = RefreshStyle.NORMAL;
    private float refreshInitialOffset;
    private OnRefreshListener onRefreshListener;

    private boolean refreshing;
    private boolean dragging;
    private float initialDownY;
    /**
     * Finger position that counts as zero pull; when the drag is intercepted it is set one slop
     * past the down point.
     */
    private float initialMotionY;
    /**
     * Current pull distance in pixels: 0 at rest, and equal to refreshHeight while refreshing.
     */
    private int offset;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshStyle(RefreshStyle style) {
        refreshStyle = style;
        requestLayout();
    }

    /**
     * @param offset pixels between the top and the refresh view while nothing is pulled
     */
    public void setRefreshInitialOffset(float offset) {
        refreshInitialOffset = offset;
        requestLayout();
    }

    public void setRefreshView(View view, ViewGroup.LayoutParams params) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        addView(view, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeating the current state does nothing, so the header never sees a duplicate
        // refreshing or refreshFinished.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // Pins the offset at the threshold, so a 60px refresh view with a 20px initial offset
            // holds the list 80px down.
            offset = refreshHeight();
            header(RefreshState.REFRESHING);
        } else {
            offset = 0;
            // Ending a refresh sends refreshFinished and then reset, and snaps the list straight
            // back to the top.
            header(RefreshState.FINISHED);
            header(RefreshState.RESET);
        }
        requestLayout();
    }

    private enum RefreshState {
        RESET, PULL, RELEASE, REFRESHING, FINISHED
    }

    private void header(RefreshState state) {
        // A refresh view that does not implement RefreshHeader is only moved and is never told of
        // stages.
        if (!(refreshView instanceof RefreshHeader)) {
            return;
        }
        RefreshHeader header = (RefreshHeader) refreshView;
        switch (state) {
            case PULL:
                header.pullToRefresh();
                break;
            case RELEASE:
                header.releaseToRefresh();
                break;
            case REFRESHING:
                header.refreshing();
                break;
            case FINISHED:
                header.refreshFinished();
                break;
            default:
                header.reset();
                break;
        }
    }

    private int refreshHeight() {
        // Zero when there is no refresh view, which the touch code treats as nothing to refresh.
        return refreshView == null ? 0 : refreshView.getMeasuredHeight() + (int) refreshInitialOffset;
    }

    private View target() {
        // The list is found once and cached: it is the first child that is not the refresh view.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != refreshView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View list = target();
        if (list != null) {
            // The list fills the padded area exactly, while the refresh view measures itself
            // against the full parent spec.
            list.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (refreshView != null) {
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = r - l;
        View list = target();
        // FLOAT leaves the list in place, and only the refresh view moves.
        int listOffset = refreshStyle == RefreshStyle.FLOAT ? 0 : offset;
        if (list != null) {
            list.layout(left, top + listOffset, left + list.getMeasuredWidth(), top + listOffset + list.getMeasuredHeight());
        }
        if (refreshView != null) {
            int h = refreshView.getMeasuredHeight();
            int w = refreshView.getMeasuredWidth();
            // Centres the refresh view on the whole width, ignoring horizontal padding.
            int x = (width - w) / 2;
            int y;
            if (refreshStyle == RefreshStyle.PINNED) {
                y = top + (int) refreshInitialOffset;
            } else {
                // The refresh view's bottom follows the offset: at 0 it sits just above the top.
                // At the 80px threshold, a 60px view has its top 20px down, where PINNED puts it.
                y = top + offset - h;
            }
            refreshView.layout(x, y, x + w, y + h);
            // Pinned, it shows only while the list is pulled away from it.
            refreshView.setVisibility(offset > 0 || refreshing ? VISIBLE : INVISIBLE);
        }
    }

    private boolean canChildScrollUp() {
        View list = target();
        return list != null && list.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims the gesture only while idle and with the list unable to scroll further up;
        // otherwise the list scrolls normally.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop starts a drag; upward moves are left to the
                // list.
                if (!dragging && ev.getY() - initialDownY > touchSlop) {
                    dragging = true;
                    // Starting from the slop edge makes the pull begin at 0 instead of jumping by
                    // the slop distance.
                    initialMotionY = initialDownY + touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        int threshold = refreshHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                // Reached when no child took the down, so the pull is measured from the down point
                // itself.
                initialMotionY = initialDownY;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int before = offset;
                // Half the finger's travel and never negative: 200px below initialMotionY gives an
                // offset of 100.
                offset = Math.max(0, (int) ((ev.getY() - initialMotionY) * DRAG_RATE));
                // The fraction goes above 1 past the threshold, for example 100 / 80 = 1.25.
                if (refreshView instanceof RefreshHeader && threshold > 0) {
                    ((RefreshHeader) refreshView).onPull(offset, offset / (float) threshold);
                }
                // Stage callbacks fire only when the threshold is crossed, not on every move.
                if (before < threshold && offset >= threshold) {
                    header(RefreshState.PULL);
                } else if (before >= threshold && offset < threshold) {
                    header(RefreshState.RESET);
                }
                requestLayout();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A release at or past the threshold sends releaseToRefresh, then setRefreshing
                // sends refreshing before the listener is asked to load; a zero threshold never
                // refreshes.
                if (offset >= threshold && threshold > 0) {
                    header(RefreshState.RELEASE);
                    setRefreshing(true);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    offset = 0;
                    header(RefreshState.RESET);
                    requestLayout();
                }
                return true;
            default:
                return true;
        }
    }
}
