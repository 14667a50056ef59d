/*
 * Stand-in for the DynamicGrid library's DynamicGridView (org.askerov.dynamicgrid), which can't be
 * had here: a GridView whose cells can be dragged to new places. startEditMode(position), called
 * while a finger is down (from a long press), picks up that cell; as the finger moves over another
 * cell the dragged one moves there in the BaseDynamicGridAdapter and OnDragListener hears of it;
 * lifting the finger drops the cell and tells OnDropListener. Cells move in place: no floating copy of the
 * dragged cell is drawn, and there is no wobble or undo.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener onDropListener;
    private OnDragListener onDragListener;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    /** Undo of the last drag is not kept here; false is the only setting this grid has. */
    public void setUndoSupportEnabled(boolean enabled) {
    }

    /** Cells don't wobble in edit mode here; false is the only setting this grid has. */
    public void setWobbleInEditMode(boolean wobble) {
    }

    public void startEditMode(int position) {
        if (position != INVALID_POSITION && getAdapter() instanceof BaseDynamicGridAdapter) {
            dragPosition = position;
            if (onDragListener != null) {
                onDragListener.onDragStarted(position);
            }
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    moveDragged(target);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drop here also ends edit mode, so startEditMode must be called again before
                // the next drag. The library's grid stays in edit mode until stopEditMode and
                // starts a new drag when a cell is touched.
                dragPosition = INVALID_POSITION;
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveDragged(int target) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof BaseDynamicGridAdapter)) {
            return;
        }
        int from = dragPosition;
        ((BaseDynamicGridAdapter) adapter).reorderItems(from, target);
        dragPosition = target;
        if (onDragListener != null) {
            onDragListener.onDragPositionsChanged(from, target);
        }
    }
}
