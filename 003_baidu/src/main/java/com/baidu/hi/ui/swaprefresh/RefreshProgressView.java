/*
 * Draws a bitmap turning about the view's centre. The angle grows by a fixed step on every frame,
 * and the next frame is requested only while the owning CustomedSwipeRefreshLayout is refreshing
 * and this view is visible. The view measures itself as a square on the bitmap's longer side.
 */
package com.baidu.hi.ui.swaprefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * CustomedSwipeRefreshLayout 的刷新进度：一张图片，显示时不停旋转。
 */
public class RefreshProgressView extends View {

    /**
     * 每帧转过的角度
     */
    private static final float DEGREES_PER_FRAME = 10f;

    /**
     * Read on every frame to decide whether the spin goes on.
     */
    private final CustomedSwipeRefreshLayout refreshLayout;
    private Bitmap bitmap;
    private float degrees;

    public RefreshProgressView(Context context, CustomedSwipeRefreshLayout refreshLayout) {
        super(context);
        this.refreshLayout = refreshLayout;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Size depends on the bitmap, so a new bitmap needs a new measure as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square keeps the bitmap's centre on the pivot. A 40x24 bitmap gives a 40x40 view and
        // is drawn 8px down.
        int size = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, null);
        canvas.restore();
        // 刷新结束后布局会把本视图隐藏，旋转随之停止
        if (refreshLayout.isRefreshing() && getVisibility() == VISIBLE) {
            // Wraps at 360 to keep the angle small. At 10 degrees per frame, one full turn takes
            // 36 frames.
            degrees = (degrees + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
