/*
 * Keeps a header view that is not a child of the list. onMeasure sizes it, onLayout places it, and
 * dispatchDraw paints it over the rows. configurePinnedHeader asks the adapter for a state for the
 * group at the top and positions the header, which is flush at the top or raised by how far the
 * first row has scrolled. onLayout calls it with the first visible position, and the update and
 * sync methods call it with a position the caller gives. Touches over a visible header are claimed
 * on the down event and turned into a click on release.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose top group's header stays pinned at the top while its children scroll
 * under it, and is pushed up by the next group's header. A tap on the pinned header goes to the
 * click listener given, or else folds or unfolds that group and tells the header listener.
 */
public class PinnedExpandableListView extends ExpandableListView {

    /** Header hidden. */
    public static final int PINNED_HEADER_GONE = 0;
    /** Header shown at the top. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** Header pushed up by the next group. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** The adapter side of the pinned header. */
    public interface PinnedHeaderAdapter {
        /**
         * @param isHeaderVisible whether the group is unfolded
         * @param groupPosition the group at the top
         * @param childPosition -1 when the group's own row is at the top, else how many of its
         *                      children are at or above the top (its child count for the last)
         * @return one of PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE, PINNED_HEADER_PUSHED_UP
         */
        int getPinnedHeaderState(boolean isHeaderVisible, int groupPosition, int childPosition);

        /** Binds the pinned header to the group. */
        void configurePinnedHeader(boolean isHeaderVisible, View pinnedHeader, int groupPosition,
                                   int childPosition, int state);
    }

    public interface OnPinnedHeaderClickLisenter {
        void onHeaderClick(int groupIndex);
    }

    /**
     * Not added as a child; this list measures, lays out and draws it itself.
     */
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    /**
     * -1 until the first configure; a click while it is -1 does nothing unless a plain click
     * listener is set.
     */
    private int headerGroup = -1;
    private OnPinnedHeaderClickLisenter headerClickListener;
    private OnClickListener headerOnClickListener;
    /**
     * True from a down on the header until the release or cancel that follows.
     */
    private boolean headerTouched;

    public PinnedExpandableListView(Context context) {
        super(context);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnerHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setOnPinnedHeaderClickLisenter(OnPinnedHeaderClickLisenter listener) {
        headerClickListener = listener;
    }

    /**
     * This listener, when set, takes the click instead of the fold toggle and the group listener.
     */
    public void setOnPinnedHeaderClickLisenter(OnClickListener listener) {
        headerOnClickListener = listener;
    }

    public boolean isPinnedHeaderVisible() {
        return headerVisible;
    }

    /** Places the pinned header for the item at the top (its group and child index). */
    public void configurePinnedHeader(int groupPosition, int childPosition) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Any missing part hides the header.
        if (headerView == null || !(adapter instanceof PinnedHeaderAdapter) || groupPosition < 0
                || adapter.getGroupCount() == 0) {
            headerVisible = false;
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        boolean expanded = isGroupExpanded(groupPosition);
        // Counts the children passed. Child 2 becomes 3, and -1 for the group's own row stays -1.
        int passed = childPosition < 0 ? -1 : childPosition + 1;
        int state = pinned.getPinnedHeaderState(expanded, groupPosition, passed);
        headerGroup = groupPosition;
        switch (state) {
            case PINNED_HEADER_VISIBLE:
                pinned.configurePinnedHeader(expanded, headerView, groupPosition, passed, state);
                // Re-lays the header only when it has moved, which avoids a layout on every
                // scroll.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                pinned.configurePinnedHeader(expanded, headerView, groupPosition, passed, state);
                View first = getChildAt(0);
                int y = 0;
                // The header rides up with the first row. With a header 60 px tall and a first row
                // ending at 40, y is -20 and the header spans -20 to 40.
                if (first != null && first.getBottom() < headerHeight) {
                    y = first.getBottom() - headerHeight;
                }
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        // The header is drawn in dispatchDraw, so any change to it needs a redraw.
        invalidate();
    }

    /**
     * Same as configurePinnedHeader; syncHeaderPosition below is another name for it.
     */
    public void updatePinnedHeader(int groupPosition, int childPosition) {
        configurePinnedHeader(groupPosition, childPosition);
    }

    public void syncHeaderPosition(int groupPosition, int childPosition) {
        configurePinnedHeader(groupPosition, childPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured with the list's own specs, so its size is known before layout.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Resets the header to the top before configure decides where it goes. The packed
            // child is -1 when a group row is first.
            headerView.layout(0, 0, headerWidth, headerHeight);
            long packed = getExpandableListPosition(getFirstVisiblePosition());
            configurePinnedHeader(getPackedPositionGroup(packed), getPackedPositionChild(packed));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            // Drawn after the rows so that it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims a down on the header, so the rows underneath never see it.
        if (headerVisible && ev.getAction() == MotionEvent.ACTION_DOWN && onHeader(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible && headerView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (onHeader(ev)) {
                        headerTouched = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (headerTouched && onHeader(ev)) {
                        headerTouched = false;
                        onHeaderClick();
                        return true;
                    }
                    // A release off the header drops the touch without a click.
                    headerTouched = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    headerTouched = false;
                    break;
                default:
                    // While the header holds the touch, moves are swallowed and the list does not
                    // scroll.
                    if (headerTouched) {
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean onHeader(MotionEvent ev) {
        // Bounded only on the right horizontally. Vertically the test follows the header's current
        // top, so a raised header has a smaller hit area.
        return ev.getX() <= headerWidth && ev.getY() >= headerView.getTop()
                && ev.getY() <= headerView.getBottom();
    }

    private void onHeaderClick() {
        // The plain click listener ends the handling; no group folds.
        if (headerOnClickListener != null) {
            headerOnClickListener.onClick(headerView);
            return;
        }
        if (headerGroup < 0) {
            return;
        }
        if (isGroupExpanded(headerGroup)) {
            collapseGroup(headerGroup);
            // Scrolls the list so that the collapsed group's row is at the top.
            setSelectedGroup(headerGroup);
        } else {
            expandGroup(headerGroup);
        }
        // Told after the group has been toggled.
        if (headerClickListener != null) {
            headerClickListener.onHeaderClick(headerGroup);
        }
    }
}
