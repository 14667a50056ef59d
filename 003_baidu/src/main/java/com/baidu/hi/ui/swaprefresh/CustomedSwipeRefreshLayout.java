/*
 * A SwipeRefreshLayout that can hold one extra child, a RefreshProgressView, whose visibility
 * follows the refreshing state. The built-in spinner is kept but given a transparent colour. The
 * extra child is measured and placed here after the base pass, centred across the width just below
 * the top padding.
 */
package com.baidu.hi.ui.swaprefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新布局，可用 setProgressView 换掉自带的圆形进度：刷新时在列表上方居中显示该视图。
 */
public class CustomedSwipeRefreshLayout extends SwipeRefreshLayout {

    private RefreshProgressView progressView;

    public CustomedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 换用自定义的刷新进度视图；自带的圆形进度不再画出颜色
     */
    public void setProgressView(RefreshProgressView view) {
        // Replacing removes the old view first, so at most one extra child is added this way.
        if (progressView != null) {
            removeView(progressView);
        }
        progressView = view;
        // Clears the spinner's arc colour without removing the spinner, which the base class still
        // manages.
        setColorSchemeColors(android.graphics.Color.TRANSPARENT);
        // Matches the current state, so a view set during a refresh shows at once.
        view.setVisibility(isRefreshing() ? View.VISIBLE : View.GONE);
        addView(view);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The base call comes first, so isRefreshing, which RefreshProgressView reads on every
        // frame, already holds the new state.
        super.setRefreshing(refreshing);
        if (progressView != null) {
            progressView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (progressView != null) {
            // Measured here so its measured size is ready for onLayout below.
            measureChild(progressView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (progressView != null) {
            int width = progressView.getMeasuredWidth();
            // Centred horizontally: a 60px view in a 1080px layout starts at 510.
            int childLeft = (getMeasuredWidth() - width) / 2;
            // The top sits half the view's own height below the padding: a 60px view with 20px
            // padding spans 50 to 110.
            int childTop = getPaddingTop() + progressView.getMeasuredHeight() / 2;
            progressView.layout(childLeft, childTop, childLeft + width, childTop + progressView.getMeasuredHeight());
        }
    }
}
