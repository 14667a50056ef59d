/*
 * A ViewPager with a flag that, when false, makes it neither intercept nor consume touches, so
 * child views still receive them.
 */
package com.baidu.hi.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面的标签页容器：可关掉手指左右滑动换页（如编辑应用时），换页仍可由代码进行。
 */
public class MainActivityViewPager extends ViewPager {

    private boolean scrollAble = true;

    public MainActivityViewPager(Context context) {
        super(context);
    }

    public MainActivityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag off, the super call is skipped and returning false lets the touch pass to
        // the children.
        return scrollAble && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollAble && super.onTouchEvent(event);
    }
}
