/*
 * Watches touches that start in a horizontal band of width edgeWidth centred on the screen. When
 * the finger then moves mostly vertically past a small threshold, the view takes over the gesture
 * and reports the vertical offset to a ScrollListener instead of passing it to its children. A
 * gesture calls scrollStart on down, scrolling on each qualifying move, and scrollComplete once on
 * up or cancel. beginScroll lets a scroll started elsewhere continue from a given offset.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class CustomLinearLayout extends LinearLayout {

    private final int edgeWidth = ToastUtil.dip2px(200);

    /**
     * Set by beginScroll and cleared on each down; when set, the up event is consumed even if the
     * finger stayed under the move threshold.
     */
    private boolean isScrollIntent;

    private float x, downY, lastY;
    /**
     * True only between a down inside the band and the matching up or cancel; compareAndSet there
     * makes scrollComplete run once per gesture.
     */
    private final AtomicBoolean touchActive = new AtomicBoolean(false);

    public interface ScrollListener {
        void scrollStart();

        void scrolling(float deltaY, boolean down);

        void scrollComplete();
    }

    private ScrollListener scrollListener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**支持非本身触发的滚动**/
    public void beginScroll(float y) {
        isScrollIntent = true;
        // Shifts the origin so the next delta equals the new finger y minus the last reported y,
        // plus y; e.g. lastY 300 and y 50 give downY 250, and a move to 320 reports 70.
        downY = lastY - y;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isScrollIntent = false;
                // With a 1080 px screen and a 600 px edgeWidth the band is 240 to 840; touches
                // outside it skip tracking, so touchActive stays false and the later move and up
                // pass through.
                if (event.getRawX() < (ToastUtil.getScreenWidth(getContext()) - edgeWidth) / 2
                        || event.getRawX() > (ToastUtil.getScreenWidth(getContext()) + edgeWidth) / 2) {
                    return super.dispatchTouchEvent(event);
                }
                touchActive.set(true);
                if (scrollListener != null) {
                    scrollListener.scrollStart();
                }
                downY = event.getY();
                x = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Returning true consumes the move so children do not see it; the delta is always
                // measured from downY, not from the previous move.
                if (touchActive.get() &&
                        scrollListener != null &&
                        Math.abs(event.getY() - downY) > Math.abs(event.getX() - x) &&
                        Math.abs(event.getY() - downY) > ToastUtil.dip2px(10.0F)) {
                    float y = event.getY();
                    lastY = y;
                    scrollListener.scrolling(y - downY, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchActive.compareAndSet(true, false)) {
                    if (scrollListener != null) {
                        scrollListener.scrollComplete();
                    }
                    LogUtil.D("CustomLinearLayout",
                            "----Up----" + (Math.abs(event.getY() - downY) > Math.abs(event.getX() - x) &&
                                    (Math.abs(event.getY() - downY) > ToastUtil.dip2px(10.0F) || isScrollIntent)));
                    // Consumes the up when the gesture was vertical and either passed the
                    // threshold or began via beginScroll, so children do not also receive it.
                    if (Math.abs(event.getY() - downY) > Math.abs(event.getX() - x) &&
                                    (Math.abs(event.getY() - downY) > ToastUtil.dip2px(10.0F) || isScrollIntent)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);

    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
