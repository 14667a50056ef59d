/*
 * Turns touch into item changes. Drags from the gesture detector and flings from the Scroller both
 * feed pixel deltas into turnBy, which adds them to scrollOffset and moves currentItem once for
 * each whole item height passed. When the finger lifts with no fling, or a scroll ends, settle
 * starts a short scroll that brings scrollOffset to zero, turning to the next item if more than
 * half of it is showing. onDraw places items around currentItem, shifted by scrollOffset.
 * Listeners hear every change as it happens, including in the middle of a drag.
 */
package com.baidu.hi.task.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows five items of its {@link WheelAdapter} with the current one in
 * the middle. Dragging or flinging turns it; when it stops it settles on the nearest item, which
 * becomes the current one. A cyclic wheel goes round past its ends.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final GestureDetector gestureDetector;
    /**
     * Not final because setInterpolator replaces it.
     */
    private Scroller scroller;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** Pixels the wheel is turned beyond the current item; positive shows earlier items. */
    private int scrollOffset;
    /**
     * Holds the scroller's y at the last computeScroll, so only the change since then goes to
     * turnBy. It is set to 0 whenever a fling or settle starts, as both start at y 0.
     */
    private int lastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (ITEM_HEIGHT_DP * density);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(18 * density);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or settle where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so it is negated: dragging
                // down gives a positive dy, which shows earlier items.
                turnBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling starts at 0 with very wide bounds, so only its velocity ends it;
                // turnBy keeps a non-cyclic wheel within its ends.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The offset is dropped, but currentItem is kept as it was.
        scrollOffset = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Sets how the wheel slows down when it settles on an item.
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap on a cyclic wheel and are ignored on any other.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The loop runs over a copy, so a listener may add listeners while it is being told.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        // Redraws even when the item did not change, since turnBy also changes the offset.
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Turns the wheel by dy pixels; each whole item passed moves the current item.
     */
    private void turnBy(int dy) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        scrollOffset += dy;
        // Integer division truncates toward zero, so with itemHeight 40 an offset of 90 gives 2
        // steps back and -90 gives 2 steps forward.
        int steps = scrollOffset / itemHeight;
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                steps = currentItem;
                target = 0;
                // At the first item the turn is cut short at item 0, and at most half an item of
                // offset is left over. Example: current 1 with offset 90 gives steps 1 and offset
                // min(90, 60) = 60, which becomes 20 after the subtraction below.
                scrollOffset = Math.min(scrollOffset, steps * itemHeight + itemHeight / 2);
            } else if (target >= count) {
                // The same happens at the last item. Example: count 5, current 3 and offset -90
                // give steps -1, target 4 and offset max(-90, -60) = -60, which becomes -20.
                steps = currentItem - count + 1;
                target = count - 1;
                scrollOffset = Math.max(scrollOffset, steps * itemHeight - itemHeight / 2);
            }
        }
        scrollOffset -= steps * itemHeight;
        if (steps != 0) {
            setCurrentItem(target);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When the lift started a fling the scroller is busy, so computeScroll settles once the
        // fling ends instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    /**
     * Moves the rest of the way to the nearest item.
     */
    private void settle() {
        int distance = -scrollOffset;
        // With itemHeight 40, an offset of 15 gives -15 and returns to the current item. An offset
        // of 25 is over half, so the wheel moves 15 more and turns one item back; -25 gives -15
        // and turns one item forward.
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            distance = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
        }
        if (distance != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, distance, 300);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            turnBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                // After a fling this snaps to an item; after a settle the offset is already 0, so
                // nothing more starts.
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for five rows plus padding; resolveSize lets an exact or smaller limit from the
        // parent win.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        int centerY = getHeight() / 2;
        // The two lines frame the middle slot where the current item rests.
        int top = centerY - itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        if (count == 0) {
            return;
        }
        float x = getWidth() / 2f;
        // half is 3, one more than the two rows shown on each side, so a row sliding in during a
        // turn is drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // The middle row is highlighted only while it is less than half an item from its slot.
            Paint paint = i == 0 && Math.abs(scrollOffset) < itemHeight / 2 ? currentPaint : textPaint;
            // Row i sits i items from the centre, shifted by the offset; subtracting half of
            // descent plus ascent centres the text on that line.
            float baseline = centerY + i * itemHeight + scrollOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, baseline, paint);
        }
    }
}
