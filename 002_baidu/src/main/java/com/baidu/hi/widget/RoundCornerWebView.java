/*
 * Clips the web content to a rectangle whose top two corners are rounded by 3 dp, leaving the
 * bottom corners square. onMeasure caches the size, and onDraw uses it to build the clip path.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.ToastUtil;

/**
 * 自定义圆角效果WebView
 *
 */
public class RoundCornerWebView extends WebView {
    private final Path clipPath = new Path();
    private final float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    private int viewWidth;
    private int viewHeight;

    public RoundCornerWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ToastUtil.resetContext(context);
            ToastUtil.resetContext(HiApplication.context);
        }
        // Path radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // setting indices 0 to 3 rounds only the top two corners.
        cornerRadii[0] = cornerRadii[1] = cornerRadii[2] = cornerRadii[3] = ToastUtil.dpToPx(
                3);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final int top = getScrollY();
        clipPath.rewind();
        // The web view's canvas is shifted by its scroll position, so the rectangle starts at
        // scrollY. This keeps the rounded edge on the visible area rather than at the top of the
        // page.
        clipPath.addRoundRect(0, top, viewWidth + getScrollX(), top + viewHeight, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }
}
