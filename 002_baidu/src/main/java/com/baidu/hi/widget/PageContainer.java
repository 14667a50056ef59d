/*
 * Lays children out side by side, each as wide as the container, and shows one of them through its
 * scroll offset. onInterceptTouchEvent takes the touch stream once a mostly horizontal move passes
 * the touch slop. onTouchEvent then drags the offset and, on release, picks a page from the
 * position and fling speed. snapToScreen starts a Scroller that computeScroll steps frame by
 * frame, while setToScreen jumps straight to the page. Both set currentScreen and notify the
 * listener when they are called, not when the page is reached.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as the container, one shown at a time. The user drags or flings
 * to the next page; screens move with snapToScreen (sliding) or setToScreen (at once). The listener
 * hears every page reached, and whether a drag brought it there.
 */
public class PageContainer extends ViewGroup {

    public interface OnPageListener {
        void page(int page, boolean isDrag);
    }

    /**
     * In px per second, since velocity is computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Obtained at the first touch and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    private GestureDetector gestureDetector;
    private OnPageListener pageListener;
    private int currentScreen;
    private float lastMotionX;
    private float downX;
    private float downY;
    private boolean dragging;

    public PageContainer(Context context) {
        this(context, null);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(OnPageListener listener) {
        this.pageListener = listener;
    }

    /** A detector that also sees the touches on the pages (for the screen's own flings). */
    public void setGestureDetector(GestureDetector detector) {
        this.gestureDetector = detector;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets the container's own specs, so every page can be as wide as the
        // container.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Children that are gone take no slot.
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
        // Re-aligns after a size change, unless a slide is running. For example, at width 1080,
        // screen 2 is placed at scrollX 2160.
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    private int clamp(int screen) {
        // With no children this gives 0.
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    /** Slides to the page. */
    public void snapToScreen(int screen) {
        snapToScreen(screen, false);
    }

    private void snapToScreen(int screen, boolean isDrag) {
        screen = clamp(screen);
        int delta = screen * getWidth() - getScrollX();
        // The slide lasts twice the distance in ms, capped at 500 ms. A 200 px move takes 400 ms,
        // and a 300 px move takes 500 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
        // Set and reported at the start of the slide, before the page arrives.
        currentScreen = screen;
        invalidate();
        if (pageListener != null) {
            pageListener.page(screen, isDrag);
        }
    }

    /** Shows the page at once. */
    public void setToScreen(int screen) {
        screen = clamp(screen);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        currentScreen = screen;
        scrollTo(screen * getWidth(), 0);
        if (pageListener != null) {
            pageListener.page(screen, false);
        }
    }

    @Override
    public void computeScroll() {
        // Called on each redraw while the Scroller runs. postInvalidate asks for the next frame
        // until the Scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including those that child pages consume.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastMotionX = ev.getX();
                downY = ev.getY();
                // A touch that lands while a slide is running is taken at once, so the user
                // catches the page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // The move must exceed the slop and be more horizontal than vertical. With a slop
                // of 16, dx 20 and dy 5 start a drag, while dx 20 and dy 30 do not.
                if (dx > touchSlop && dx > dy) {
                    dragging = true;
                    // Restarts the drag from here, so the page does not jump by the slop distance.
                    lastMotionX = ev.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which scrolls toward later pages.
                int delta = (int) (lastMotionX - ev.getX());
                lastMotionX = ev.getX();
                int max = (getChildCount() - 1) * getWidth();
                // Dragging is held between the first page and the last, with no overscroll.
                int target = Math.max(0, Math.min(max, getScrollX() + delta));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int width = getWidth();
                // Picks the nearest page. At width 1000, a scrollX of 1600 gives (1600 + 500) /
                // 1000 = 2.
                int screen = width == 0 ? currentScreen : (getScrollX() + width / 2) / width;
                // A fast enough fling overrides that choice and moves one page from currentScreen.
                // A positive velocity (finger moving right) goes back one page, and a negative one
                // goes forward.
                if (velocity > SNAP_VELOCITY && currentScreen > 0) {
                    screen = currentScreen - 1;
                } else if (velocity < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                    screen = currentScreen + 1;
                }
                snapToScreen(screen, true);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        // Always consumes, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
