/*
 * Lays its children out side by side as screens and lets the user drag between them, snapping to
 * one screen when the finger lifts. Screen n sits at scroll x of n times the view width. A touch
 * is taken from the children once a horizontal drag passes the touch slop, followed with scrollBy,
 * and settled by a fling or by rounding to the nearest screen. Snaps are animated through the
 * Scroller, which computeScroll steps on each frame, and a change of current screen is reported to
 * the PageListener.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ExpressScrollLayout extends LinearLayout {
    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    /**
     * Index of the screen last snapped to. onMeasure scrolls to it, so setCurScreen takes effect
     * at the next measure, with no animation and no listener call.
     */
    private int curScreen;

    private int defaultScreen = 1;

    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * REST until a drag passes the touch slop, or until a down lands while a snap is still
     * animating. onInterceptTouchEvent reads it to decide whether to take the touch from the
     * children.
     */
    private int touchState = TOUCH_STATE_REST;
    private PageListener pageListener;

    private float mLastMotionX;

    private final int mTouchSlop;

    public ExpressScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressScrollLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        curScreen = 0;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * 根据手指滚动的位置判断应该属于哪一屏，并将其移动到那一屏
     */
    private void snapToNearestScreen() {
        final int screenWidth = getWidth();
        // Rounds the scroll to the nearest screen: with width 720, scroll x 1000 gives (1000 +
        // 360) / 720 = 1, while 1100 gives 2.
        final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        snapToScreen(whichScreen);
    }

    /**
     * 将屏幕移动到指定位置
     *
     * @param whichScreen 指定屏数
     */
    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final int newX = whichScreen * getWidth();
        final int delta = newX - getScrollX();
        // Duration in ms is half the remaining distance in px, e.g. 300 px left to travel snaps in
        // 150 ms.
        scrollToScreen(whichScreen, Math.abs(delta) / 2);
    }

    /**
     * 移动到某一屏幕
     *
     * @param whichScreen 指定屏数
     * @param duration    移动的时长
     */
    public void scrollToScreen(int whichScreen, int duration) {
        // Clamped to the existing children; with no children the index becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Already being at the target x means no animation and no listener call.
        if (getScrollX() != (whichScreen * getWidth())) {
            final int newX = whichScreen * getWidth();
            final int delta = newX - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);

            int lastshowpagenum = curScreen;
            curScreen = whichScreen;
            // The listener is called without a null check, so setPageListener must run before any
            // snap changes the screen.
            if(lastshowpagenum != curScreen) {
                pageListener.onPageChanged(curScreen);
            }

            // Invalidating starts the draw loop in which computeScroll advances the Scroller.
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Keeps requesting frames until the Scroller reports that the animation has finished.
            postInvalidate();
        }
    }

    public int getCurScreen() {
        return curScreen;
    }

    public int getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * Always 0; the live index comes from getCurScreen.
     */
    public int getPage() {
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Once dragging has started, every later move is taken from the children without further
        // checks.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // A down during a running snap is intercepted so this view can stop the animation;
                // otherwise the children keep the tap.
                touchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(mLastMotionX - x);
                // Only horizontal distance counts, so vertical drags stay with the children.
                if (xDiff > mTouchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
        }

        return touchState != TOUCH_STATE_REST;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // GONE children get no slot; each other child starts where the previous one ended, at
            // the top edge.
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth,
                        childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child is measured with this view's own specs, not with its layout params.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-applies the current screen after every measure, so a width change keeps the same
        // screen in view.
        scrollTo(curScreen * width, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        final float x = event.getX();

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Stops any snap still running so the drag starts from the current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive delta, which scrolls toward later
                // screens.
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture rounds to the nearest screen, and the velocity tracker is
                // kept for the next gesture.
                snapToNearestScreen();
                touchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocities are in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);

                int velocityX = (int)velocityTracker.getXVelocity();
                int velocityY = (int)velocityTracker.getYVelocity();
                // A release that is mostly vertical ignores fling speed and just rounds to the
                // nearest screen.
                if(Math.abs(velocityX) < Math.abs(velocityY)) {
                    snapToNearestScreen();
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    touchState = TOUCH_STATE_REST;
                    break;
                }

                // A rightward fling faster than 600 px/s goes back one screen and a leftward one
                // goes forward, unless already at the first or last screen. Slower releases round
                // to the nearest screen.
                if (velocityX > 600 && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -600 && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToNearestScreen();
                    }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;

            }
        // Always consumes the touch so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Neither scrolls nor notifies the listener.
     */
    public void setCurScreen(int curScreen) {
        this.curScreen = curScreen;
    }


    public void setDefaultScreen(int defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    public interface PageListener {
        void onPageChanged(int nextPage);
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }
}
