/*
 * Snaps a horizontal list to its middle item each time scrolling stops. onScrollStateChanged calls
 * locateCenter once the list is idle. locateCenter finds the child whose middle is nearest the
 * view's middle and scrolls by the gap. It then reports to the adapter, when the adapter
 * implements ScrollSelectListener, which visible child is selected. The snap scroll itself ends in
 * another idle state, so locateCenter runs again, now with a gap of 0, and reports the same
 * position a second time.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list that, once a scroll settles, brings the item nearest its middle to the middle
 * and tells the adapter, when it is a {@link ScrollSelectListener}, which item is now selected.
 */
public class AutoLocateHorizontalView extends RecyclerView {

    /**
     * Adapter position of the last selected item, passed to the listener as prevPos; it is -1
     * until a scroll has settled once.
     */
    private int selectedPos = -1;

    public AutoLocateHorizontalView(Context context) {
        this(context, null);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            locateCenter();
        }
    }

    /**
     * Scrolls the child nearest the middle into the middle; every visible child is told whether it
     * is the selected one.
     */
    private void locateCenter() {
        int center = getWidth() / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Signed gap between the child's middle and the view's middle. Example: a width of
            // 1080 gives 540; a child from 400 to 700 has its middle at 550, a gap of 10, so the
            // list scrolls 10 px to centre it.
            int distance = (child.getLeft() + child.getRight()) / 2 - center;
            if (Math.abs(distance) < Math.abs(nearestDistance)) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return;
        }
        if (nearestDistance != 0) {
            smoothScrollBy(nearestDistance, 0);
        }
        // The position is read from the child as it stands; scrolling does not change a child's
        // adapter position, so the pending snap does not affect it.
        int nextPos = getChildAdapterPosition(nearest);
        if (getAdapter() instanceof ScrollSelectListener) {
            ScrollSelectListener listener = (ScrollSelectListener) getAdapter();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                listener.selectedPositionChanged(child == nearest, selectedPos, getChildViewHolder(child), nextPos);
            }
        }
        selectedPos = nextPos;
    }

    /**
     * Told, for each visible item, whether it is the selected one after a scroll settles.
     */
    public interface ScrollSelectListener {
        void selectedPositionChanged(boolean isSelected, int prevPos, ViewHolder newView, int nextPos);
    }
}
