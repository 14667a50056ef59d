/*
 * Wraps an activity's content in a FrameLayout that a ViewDragHelper slides right from the left
 * edge. attachToActivity must run first; it moves the decor view's first child into this layout.
 * During a drag the callback stores the content's left offset, which onLayout uses to place it,
 * and reports the fraction moved to listeners. On release the content settles either fully
 * off-screen or back at 0. Reaching the full width finishes the activity with no transition
 * animation.
 */
package com.baidu.hi.ui.swipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动返回布局：包住页面内容，从屏幕边缘向右拖动内容超过阈值后关闭页面。
 * 内容移开后露出窗口背景，即启动本页面时截下的上一页面（bitmap）。
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * 上一页面的截图，由启动新页面前截取，用作新页面滑动时的背景
     */
    public static Bitmap bitmap;

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * 拖过内容宽度的这一比例后松手即关闭页面
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    /**
     * onScroll gets the moved fraction, 0 to 1, on every move. onStateChange gets the helper's
     * drag state. onEdgeTouched fires when a touch lands on a tracked edge. onScrollFinish comes
     * just before the activity finishes.
     */
    public interface SwipeBackListener {
        void onStateChange(int state, float scrollPercent);

        void onScroll(float scrollPercent);

        void onScrollFinish();

        void onEdgeTouched(int edgeFlag);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeBackListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enable = true;
    /**
     * The flags last passed to setEdgeTrackingEnabled; the capture check and the drag range both
     * read them.
     */
    private int edgeFlag;
    /**
     * The content's left offset in pixels, from 0 at rest up to the content width. onLayout uses
     * it, so a relayout during a drag keeps the content where it is.
     */
    private int contentLeft;
    private float scrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /**
     * @param edgeFlags 可开始拖动的边缘，ViewDragHelper.EDGE_* 的组合
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void addSwipeListener(SwipeBackListener listener) {
        listeners.add(listener);
    }

    /**
     * 把页面的内容从窗口中取出放进本布局，再把本布局放回窗口
     */
    public void attachToActivity(Activity activity) {
        // Must be called once, after the activity has set its content.
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        // An ArrayIndexOutOfBoundsException from the helper is treated as not intercepting the
        // event.
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returns true so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        } else {
            // Before attachToActivity there is no content, so FrameLayout's own layout applies.
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames while the settle after release is still moving the content.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Listeners hear every edge touch, even when capture is then refused.
            boolean edgeTouched = dragHelper.isEdgeTouched(edgeFlag, pointerId);
            if (edgeTouched) {
                for (SwipeBackListener listener : listeners) {
                    listener.onEdgeTouched(edgeFlag);
                }
            }
            return view == contentView && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Non-zero only when the left edge is tracked, which lets the helper treat horizontal
            // motion as a drag; the value is the flag itself, not a pixel range.
            return edgeFlag & EDGE_LEFT;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With a width of 1080, a left of -20 becomes 0 and a left of 1200 becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // The check guards against dividing by a zero width. A left of 540 on a width of 1080
            // gives 0.5.
            scrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            invalidate();
            for (SwipeBackListener listener : listeners) {
                listener.onScroll(scrollPercent);
            }
            // 内容已完全移出屏幕
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                for (SwipeBackListener listener : listeners) {
                    listener.onScrollFinish();
                }
                // The isFinishing check keeps later moves at full width from finishing the
                // activity again.
                activity.finish();
                // No animation is played, because the previous page already shows behind the
                // content that slid away.
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward speed closes the page and any leftward speed brings it back. With no
            // speed, moving more than 30% closes it, for example 400px of 1080.
            int left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? width : 0;
            // This only starts the settle; computeScroll drives it, and reaching full width
            // finishes the page through onViewPositionChanged.
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeBackListener listener : listeners) {
                listener.onStateChange(state, scrollPercent);
            }
        }
    }
}
