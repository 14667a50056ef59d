/*
 * Keeps one open flag and turns it into a horizontal translation of the front view. Touches never
 * move the view themselves; they only report a direction to the listener, and the view moves when
 * the owner calls setOpen. Layout reapplies the flag on every pass because the translation depends
 * on the back view's laid-out width.
 */
package com.baidu.hi.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose front view slides left to reveal the views behind it. The first child is the
 * back view, laid out at the right edge; the last child is the front view. A horizontal swipe
 * asks the OnActionListener to open (swipe left) or close (swipe right); the owner decides and
 * calls setOpen.
 */
public class SwipeRevealLayout extends FrameLayout {

    public interface OnActionListener {

        void onAction(boolean opened);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;

    private OnActionListener onActionListener;

    /**
     * The state last requested through setOpen, kept so that onLayout can restore it.
     */
    private boolean open = false;

    private float downX;

    private float downY;

    private boolean swiping = false;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAction(OnActionListener listener) {
        onActionListener = listener;
    }

    /**
     * Slides the front view to show (open) or cover (closed) the back view.
     */
    public void setOpen(boolean open, boolean animate) {
        // Stored even when there is no child yet, so the next layout applies it.
        this.open = open;
        View front = getFrontView();
        if (front == null) {
            return;
        }
        // Shifts the front view left by the back view's width, for example -120px for a 120px back
        // view; before the first layout that width is still 0.
        float target = open ? -getBackWidth() : 0;
        if (animate) {
            front.animate().translationX(target).setDuration(ANIMATION_MS).start();
        } else {
            front.setTranslationX(target);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A move counts as a swipe only past the slop and when it is more sideways than
                // vertical, so vertical list scrolling still works; once swiping, the parent may
                // not intercept.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Reached when no child handled the down, so the start point is recorded here as well.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && onActionListener != null) {
                    // A left swipe asks to open and a right swipe asks to close; the listener may
                    // ignore either.
                    onActionListener.onAction(dx < 0);
                }
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
            default:
                // Moves are consumed only during a swipe.
                return swiping;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The back view sits at the right edge, under the front view.
        View back = getChildCount() > 1 ? getChildAt(0) : null;
        if (back != null) {
            int width = back.getMeasuredWidth();
            // Placed relative to this layout, ignoring padding and gravity; with three or more
            // children, the middle ones stay where FrameLayout put them.
            back.layout(right - left - width, 0, right - left, back.getMeasuredHeight());
        }
        setOpen(open, false);
    }

    private View getFrontView() {
        // The last child; with a single child, that child is the front view and there is no back
        // view.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getBackWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }
}
