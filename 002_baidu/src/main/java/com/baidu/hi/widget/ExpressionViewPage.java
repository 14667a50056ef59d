/*
 * A ViewPager that never intercepts or handles touches, so swipes cannot turn its pages. Pages
 * change only from code, and touches stay with its children or pass back to its parent.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义viewPager，重写viewpager可以让它不响应touch事件
 *
 */
public class ExpressionViewPage extends ViewPager {

    public ExpressionViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent ev) {

        return false;
    }

}
