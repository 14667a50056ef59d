package com.baidu.hi.dragsort;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch controller that starts drag-sort and swipe-to-remove on a
 * DragSortListView.
 */
public class DragSortController extends FloatViewManager implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * DragSortListView controlled by this controller.
     */
    private DragSortListView listView;
    /**
     * Gesture detector used to detect fling gestures.
     */
    private GestureDetector flingDetector;
    /**
     * Drag-init mode: 0 starts on down, 1 on vertical drag, 2 on long press.
     *
     * @see DragSortController#setDragStartMode(int)
     */
    private int dragStartMode = 0;
    /**
     * Allow dragging to sort items.
     *
     * @see DragSortController#setDragEnabled(boolean)
     */
    private boolean dragEnabled = true;
    /**
     * Remove mode of this controller: 0 removes on a tap of the click-remove
     * view, 1 removes by swiping the fling handle.
     *
     * @see DragSortController#setRemoveEnabled(boolean)
     * @see DragSortController#setRemoveMode(int)
     */
    private int removeMode;
    /**
     * Allow swiping to remove the item.
     *
     * @see DragSortController#setRemoveEnabled(boolean)
     */
    private boolean removeEnabled = false;
    /**
     * Tells whether the remove is taking place.
     */
    private boolean swipeRemoving = false;
    /**
     * The ID of the View which is used to control drag with touch events.
     */
    private int dragHandleId;
    /**
     * The ID of the View which is used to start a swipe-to-remove.
     */
    private int flingHandleId;
    /**
     * The ID of the View which is used to control remove by clicking
     */
    private int tapRemoveHandleId;
    /**
     * Which item is being dragged
     */
    private int dragPosition = -1;
    /**
     * Which item is being flinged
     */
    private int removePosition = -1;
    /**
     * Which item is being clicked for removal
     */
    private int removeItemPosition = -1;
    /**
     * Gesture detector used for all touch events.
     */
    private GestureDetector mDetector;
    /**
     * x-coordinate at which a down event occurred.
     */
    private int downX;
    /**
     * y-coordinate at which a down event occurred.
     */
    private int downY;
    /**
     * Is a drag in progress
     */
    private boolean mDragging = false;
    /**
     * Distance in pixels a touch must move before onScroll starts a drag or swipe. It is read from
     * ViewConfiguration, so it scales with screen density.
     */
    private int mTouchSlop;
    /**
     * Minimum horizontal fling velocity that removes the item.
     */
    private float flingThreshold = 500f;
    /**
     * Whether the current touch may still start a drag or remove.
     */
    private boolean touchValid;
    /**
     * Used to get the top-left coordinate of the float View.
     */
    private int[] screenLocation = new int[2];
    /**
     * Touch X offset.
     */
    private int touchOffsetX;
    /**
     * Touch Y offset.
     */
    private int touchOffsetY;
    /**
     * Horizontal position of the float View while swiping to remove.
     */
    private int floatX;
    /**
     * Fed only during a swipe-remove drag. A fling faster than flingThreshold removes the item
     * unless the float view has already moved more than a fifth of the list width the other way.
     * Example: width 1000 gives w = 200, so a rightward fling removes while floatX > -200.
     */
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (removeEnabled && swipeRemoving) {
                int w = listView.getWidth() / 5;
                if (velocityX > flingThreshold) {
                    if (floatX > -w) {
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                } else if (velocityX < -flingThreshold) {
                    if (floatX < w) {
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                }
                // Cleared after any fling, so a second fling in the same gesture does nothing.
                swipeRemoving = false;
            }
            return false;
        }
    };


    /**
     * {@link DragSortController} with a simple drag handle.
     *
     * @param listView      DragSortListView controlled by this controller.
     * @param dragHandleId  The ID of the View which controls dragging (should be a
     *                      child of the dslv item).
     * @param dragInitMode  The way a drag is initiated. See
     *                      {@link com.baidu.hi.dragsort.DragSortController#setDragStartMode(int)}.
     * @param removeMode    The remove mode. See
     *                      {@link com.baidu.hi.dragsort.DragSortController#setRemoveMode(int)}.
     * @param clickRemoveId The ID of the child View of the dslv item which controls
     *                      removal on a single-tap event.
     * @param flingHandleId The ID of the child View of the dslv item which starts a
     *                      swipe-to-remove.
     */
    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode, int clickRemoveId, int flingHandleId) {
        super(listView);
        this.listView = listView;
        mDetector = new GestureDetector(listView.getContext(), this);
        flingDetector = new GestureDetector(listView.getContext(), flingListener);
        // Long press is off here; this detector only needs flings.
        flingDetector.setIsLongpressEnabled(false);
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();

        this.dragHandleId = dragHandleId;
        this.tapRemoveHandleId = clickRemoveId;
        this.flingHandleId = flingHandleId;
        setRemoveMode(removeMode);
        setDragStartMode(dragInitMode);
    }

    /**
     * Set how drag is started.
     *
     * @param mode 0 on down, 1 on vertical drag, 2 on long press.
     */
    public void setDragStartMode(int mode) {
        dragStartMode = mode;
    }

    /**
     * Enable/Disable dragging.
     * <p/>
     * Default: enabled.
     *
     * @param enabled Set <code>true</code> to enable sorting, <code>false</code> to
     *                disable.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Enable/Disable removing items.
     *
     * @param flag Set <code>true</code> to enable removing.
     */
    public void setRemoveEnabled(boolean flag) {
        removeEnabled = flag;
    }

    /**
     * Set the remove mode: 0 removes on a tap of the click-remove view,
     * 1 removes by swiping the fling handle.
     */
    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /**
     * Get the list position of the item whose child View with the given ID
     * (or the item itself for ID 0) contains the touch point.
     */
    public int itemPositionAt(MotionEvent ev, int id) {
        // Returns INVALID_POSITION for headers, footers, points outside the list, a missing child
        // view, or a touch outside that view. On a hit it also stores the item's left and top as
        // the touch offset, which later startItemDrag calls use.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        int count = listView.getCount();

        if (position != AdapterView.INVALID_POSITION && position >= headerCount && position < count - footerCount) {
            // getChildAt takes an index among visible children. Example: position 12 with first
            // visible 10 is child 2.
            View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();

            View dragBox = (id == 0 ? item : item.findViewById(id));

            if (dragBox != null) {
                dragBox.getLocationOnScreen(screenLocation);
                // Bounds are exclusive, so a touch exactly on the view's edge does not count.
                if (rawX > screenLocation[0] && rawY > screenLocation[1] && rawX < screenLocation[0] + dragBox.getWidth() && rawY < screenLocation[1] + dragBox.getHeight()) {
                    // The offset is the whole item's left and top, not the child view's, so drag
                    // deltas are relative to the item.
                    touchOffsetX = item.getLeft();
                    touchOffsetY = item.getTop();

                    return position;
                }
            }
        }

        return AdapterView.INVALID_POSITION;
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
        // remember the float View's horizontal position while swiping to remove
        if (removeEnabled && swipeRemoving) {
            // floatX feeds the fling and release checks that decide removal.
            floatX = position.x;
        }
    }

    /**
     * Start a drag of item at <code>position</code>. Calls through
     * to {@link com.baidu.hi.dragsort.DragSortListView#startDrag(int, int, int, int)
     * DragSortListView#startDrag()}.
     *
     * @param position Item to drag.
     * @param deltaX   Relative x-offset touch point (used to initialize the float
     *                 View location).
     * @param deltaY   Relative y-offset touch point (used to initialize the float
     *                 View location).
     * @return True if the drag was started, false otherwise.
     */
    public boolean startItemDrag(int position, int deltaX, int deltaY) {
        // swipeRemoving selects either the sorting flags or the remove flags, never both. If the
        // feature for the current mode is disabled, flags stay 0.
        int flags = 0;
        if (dragEnabled && !swipeRemoving) {
            // flags for a sorting drag
            flags |= 12;
        }
        if (removeEnabled && swipeRemoving) {
            // flags for a swipe-to-remove drag
            flags |= 1 | 2;
        }

        // The list takes positions without headers. Example: list position 3 with one header is
        // item 2. mDragging records whether the list accepted the drag.
        mDragging = listView.startDrag(position - listView.getHeaderViewsCount(), flags, deltaX, deltaY);
        return mDragging;
    }

    // complete the OnGestureListener interface
    @Override
    public boolean onDown(MotionEvent ev) {
        // In tap-remove mode the position is taken at down and used later by onSingleTapUp.
        if (removeEnabled && removeMode == 0) {
            removeItemPosition = itemPositionAt(ev, tapRemoveHandleId);
        }

        dragPosition = getDragPosition(ev);
        // In mode 0 the drag starts right on down; other modes wait for onScroll or onLongPress.
        if (dragPosition != AdapterView.INVALID_POSITION && dragStartMode == 0) {
            startItemDrag(dragPosition, (int) ev.getX() - touchOffsetX, (int) ev.getY() - touchOffsetY);
        }

        swipeRemoving = false;
        touchValid = true;
        floatX = 0;
        // Only swipe mode (1) gives a remove position here.
        removePosition = getRemovePosition(ev);

        return true;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (removeEnabled && removeMode == 0) {
            if (removeItemPosition != AdapterView.INVALID_POSITION) {
                // The stored list position is converted to an item position by subtracting
                // headers.
                listView.removeItem(removeItemPosition - listView.getHeaderViewsCount());
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent firstEvent, MotionEvent ev, float distX, float distY) {
        // firstEvent is the down event, so distances are measured from where the touch began, not
        // from the last move.
        int x = (int) firstEvent.getX();
        int y = (int) firstEvent.getY();
        int x2 = (int) ev.getX();
        int y2 = (int) ev.getY();
        int deltaX = x2 - touchOffsetX;
        int deltaY = y2 - touchOffsetY;

        // start drag
        if (touchValid && !mDragging && (dragPosition != AdapterView.INVALID_POSITION || removePosition != AdapterView.INVALID_POSITION)) {

            if (dragPosition != AdapterView.INVALID_POSITION) {
                // Mode 1 starts sorting on a vertical move past the slop. In any mode but 0, a
                // horizontal move past the slop starts a swipe-remove instead.
                if (dragStartMode == 1 && Math.abs(y2 - y) > mTouchSlop && dragEnabled) {
                    startItemDrag(dragPosition, deltaX, deltaY);
                } else if (dragStartMode != 0 && Math.abs(x2 - x) > mTouchSlop && removeEnabled) {
                    swipeRemoving = true;
                    startItemDrag(removePosition, deltaX, deltaY);
                }
            } else if (removePosition != AdapterView.INVALID_POSITION) {
                // A touch on the fling handle only: a horizontal move starts a swipe. A vertical
                // move first clears touchValid, so nothing starts for the rest of this gesture.
                if (Math.abs(x2 - x) > mTouchSlop && removeEnabled) {
                    swipeRemoving = true;
                    startItemDrag(removePosition, deltaX, deltaY);
                } else if (Math.abs(y2 - y) > mTouchSlop) {
                    touchValid = false;
                }
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        // Uses the down coordinates stored in onTouch; the long-press event itself is not read.
        if (dragPosition != AdapterView.INVALID_POSITION && dragStartMode == 2) {
            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            startItemDrag(dragPosition, downX - touchOffsetX, downY - touchOffsetY);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * @return The position to drag, given the MotionEvent.
     */
    public int getDragPosition(MotionEvent ev) {
        return getDragHandlePosition(ev);
    }

    /**
     * @return The position to remove, given the MotionEvent.
     */
    public int getRemovePosition(MotionEvent ev) {
        // Tap removal is tracked separately, in removeItemPosition.
        if (removeMode == 1) {
            return getFlingHandlePosition(ev);
        }
        return AdapterView.INVALID_POSITION;
    }

    /**
     * @return The position of the drag handle track, given the MotionEvent.
     */
    public int getDragHandlePosition(MotionEvent ev) {
        return itemPositionAt(ev, dragHandleId);
    }

    /**
     * @return The position of the fling handle track, given the MotionEvent.
     */
    public int getFlingHandlePosition(MotionEvent ev) {
        return itemPositionAt(ev, flingHandleId);
    }

    /**
     * Feeds the touch events to the gesture detectors.
     *
     * @param v     The touched view.
     * @param event The touch event.
     * @return always <code>false</code>.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No event reaches the detectors while the list has dragging off or has taken over the
        // touch.
        if (!listView.isDragEnabled() || listView.listViewIntercepted()) {
            return false;
        }

        mDetector.onTouchEvent(event);
        // The fling detector sees events only during a swipe-mode drag, so flings outside a drag
        // are ignored.
        if (removeEnabled && mDragging && removeMode == 1) {
            flingDetector.onTouchEvent(event);
        }

        // ACTION_MASK strips the pointer index bits, so secondary pointers map to their base
        // action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //Store the downX and downY touch coordinates.
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing a swipe past half the list width removes the item without a fling.
                // Example: width 1000, floatX -600 gives 600 > 500, so it is removed.
                if (removeEnabled && swipeRemoving) {
                    int x = floatX >= 0 ? floatX : -floatX;
                    if (x > listView.getWidth() / 2) {
                        listView.stopDragWithVelocity(true, 0);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached on both up and cancel; this clears the gesture state.
                swipeRemoving = false;
                mDragging = false;
                break;
        }

        // Always false, so the list still handles every event itself.
        return false;
    }

}
