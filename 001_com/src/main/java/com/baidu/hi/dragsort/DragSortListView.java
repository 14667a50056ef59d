/*
 * Lifts a list row into a floating view on startDrag, moves that view with the finger and drops
 * the item where the float's middle lands. While a float exists, the list intercepts every touch,
 * onTouchEvent tracks dragTo, and dispatchDraw paints the float over the rows. endDrag is the
 * single teardown: it shows the hidden row again, clears the drag state and hands the float back
 * to the provider. The DropListener receives from and to, and it must move the data itself.
 */
package com.baidu.hi.dragsort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging: a long press lifts the row (a picture of it
 * floats under the finger while the row itself is hidden), and lifting the finger drops it where
 * the float is, which the drop listener applies to the data. Its DragSortController reads the
 * gestures.
 */
public class DragSortListView extends ListView {

    /** Applies a move of an item from one position to another (positions without headers). */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes, moves and disposes of the picture that floats under the finger. */
    public interface FloatViewProvider {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    /**
     * Also serves as the float provider and the touch listener, so it sees touches before the
     * list's own onTouchEvent.
     */
    private final DragSortController controller;
    private FloatViewProvider floatViewProvider;
    private DropListener dropListener;
    private View floatView;
    private final Point floatLocation = new Point();
    private final Point touchPoint = new Point();
    /**
     * Positions without headers; INVALID_POSITION while no drag runs.
     */
    private int dragFrom = AdapterView.INVALID_POSITION;
    private int dragTo = AdapterView.INVALID_POSITION;
    /**
     * Offset of the finger from the float's corner, kept fixed for the whole drag.
     */
    private int dragDeltaX;
    private int dragDeltaY;
    private final boolean dragEnabled = true;
    private boolean intercepted;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drag starts on a long press anywhere on the row; removing by drag is off.
        controller = new DragSortController(this, 0, 2, 0, 0, 0);
        controller.setRemoveEnabled(false);
        floatViewProvider = controller;
        setOnTouchListener(controller);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Whether the list itself took over the gesture (a drag is running). */
    public boolean listViewIntercepted() {
        return intercepted;
    }

    /**
     * Lifts the item at this position (without headers); the finger stays deltaX, deltaY from the
     * row's corner. False when dragging is off, a drag runs or the row is not on screen.
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        // A zero dragFlags, or a second drag while a float exists, is refused.
        if (!dragEnabled || floatView != null || floatViewProvider == null || dragFlags == 0) {
            return false;
        }
        View created = floatViewProvider.onCreateFloatView(position);
        if (created == null) {
            return false;
        }
        floatView = created;
        ViewGroup.LayoutParams lp = created.getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : getWidth();
        // UNSPECIFIED is 0, so a missing or non-positive layout height, e.g. WRAP_CONTENT, gets an
        // unspecified height measure below; width always gets an exact measure.
        int height = lp != null && lp.height > 0 ? lp.height : MeasureSpec.UNSPECIFIED;
        created.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
        // Laid out at 0,0 because dispatchDraw moves the canvas to the float's spot before
        // drawing.
        created.layout(0, 0, created.getMeasuredWidth(), created.getMeasuredHeight());
        dragFrom = position;
        dragTo = position;
        dragDeltaX = deltaX;
        dragDeltaY = deltaY;
        intercepted = true;
        // The child index is the adapter position minus the first visible one; e.g. position 3
        // with 1 header and first visible 2 is child 2. An off-screen row gives null, and
        // floatLocation keeps its old value until the first move.
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row != null) {
            floatLocation.set(row.getLeft(), row.getTop());
            row.setVisibility(View.INVISIBLE);
        }
        invalidate();
        return true;
    }

    /**
     * Ends the drag: drops the item where it floats, or, with remove, just lets it go back.
     */
    public boolean stopDragWithVelocity(boolean remove, float velocityX) {
        if (floatView == null) {
            return false;
        }
        // Copied first because endDrag resets both to INVALID_POSITION.
        int from = dragFrom;
        int to = dragTo;
        endDrag();
        // A cancel passes remove = true, so no drop is made and the row simply shows again.
        if (!remove && dropListener != null && from != AdapterView.INVALID_POSITION
                && to != AdapterView.INVALID_POSITION) {
            dropListener.drop(from, to);
        }
        return true;
    }

    /** Ends any drag of the item; the list keeps no data of its own to remove it from. */
    public void removeItem(int position) {
        if (floatView != null && position == dragFrom) {
            endDrag();
        }
    }

    private void endDrag() {
        View row = getChildAt(dragFrom + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        View old = floatView;
        floatView = null;
        intercepted = false;
        dragFrom = AdapterView.INVALID_POSITION;
        dragTo = AdapterView.INVALID_POSITION;
        if (floatViewProvider != null) {
            // The float is handed over only after the fields are cleared, so the list no longer
            // draws it or intercepts touches for it.
            floatViewProvider.onDestroyFloatView(old);
        }
        invalidate();
    }

    /** The item position (without headers) under the float's middle, kept within the items. */
    private int positionUnderFloat(int y) {
        // Example: float top 120 and height 60 give middle 150; with 1 header and 5 items, a hit
        // on the header (0) gives -1 and clamps to 0, and a hit on a footer (6) gives 5 and clamps
        // to 4.
        int middle = y + (floatView != null ? floatView.getHeight() / 2 : 0);
        int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        int position = pointToPosition(getWidth() / 2, middle);
        if (position == AdapterView.INVALID_POSITION) {
            // No row under the point: above the top goes to the first item, anything else to the
            // last (0 when there are no items).
            return middle < 0 ? 0 : Math.max(0, items - 1);
        }
        return Math.max(0, Math.min(items - 1, position - getHeaderViewsCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (floatView != null) {
            // Taking the gesture while dragging keeps the rows from reacting to the moves.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                touchPoint.set((int) ev.getX(), (int) ev.getY());
                floatLocation.set(touchPoint.x - dragDeltaX, touchPoint.y - dragDeltaY);
                floatViewProvider.onDragFloatView(floatView, floatLocation, touchPoint);
                // dragTo follows the float's top plus half its height, not the finger.
                dragTo = positionUnderFloat(floatLocation.y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDragWithVelocity(false, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDragWithVelocity(true, 0);
                break;
            default:
                break;
        }
        // All events are consumed while a float exists.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            // Only the y offset is applied; the float is always drawn from the list's left edge.
            canvas.translate(0, floatLocation.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
