/*
 * Tells a listener when the user swipes left past the last page. The press position is saved on
 * ACTION_DOWN and compared with the lift position on ACTION_UP or ACTION_CANCEL. Every event still
 * goes on to the pager.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollOverViewPager extends JazzyViewPager {
    // 滑动结束接口
    private OnScrollOverListener scrollOverListener = null;

    // 缓存上次按下和弹起的坐标
    private int lastDownX;
    private int lastDownY;
    public ScrollOverViewPager(final Context context) {
        super(context);
    }

    public ScrollOverViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            // 记录按下的坐标
            case MotionEvent.ACTION_DOWN:
                lastDownX = (int) event.getX();
                lastDownY = (int) event.getY();
                break;
            // 触摸结束
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                // A positive downX means the finger moved left. Example: a press at (300, 100) and
                // a lift at (250, 120) give downX 50 and downY 20, so on the last page the
                // listener fires.
                int downX = lastDownX - upX;
                int downY = lastDownY - (int) event.getY();
                downY = Math.abs(downY);
                lastDownX = (int) event.getX();
                lastDownY = (int) event.getY();
                // 向左滑动超过10且横向距离大于纵向距离&当前页为最后一页&滑动回调接口非空则回调该接口的方法
                if (getCurrentItem() == getAdapter().getCount() - 1
                        && downX > 10 && downX > downY
                        && null != scrollOverListener) {
                    scrollOverListener.onScrollOver();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置滑动结束接口
     */
    public void setScrollOverListener(final OnScrollOverListener onScrollOverListener) {
        this.scrollOverListener = onScrollOverListener;
    }

    /**
     * 滑动结束接口
     */
    public interface OnScrollOverListener {
        void onScrollOver();
    }
}
