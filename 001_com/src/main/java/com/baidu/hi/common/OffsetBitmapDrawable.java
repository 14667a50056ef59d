/*
 * Draws a resource bitmap shifted vertically on the canvas: up by half the canvas height, then
 * down by half its own height plus a density-scaled offset. Instances come only from
 * createDrawable, which decodes the resource and applies a 5 dp offset.
 */
package com.baidu.hi.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 绘制时带垂直偏移的BitmapDrawable
 */
public class OffsetBitmapDrawable extends BitmapDrawable {
    private float verticalOffset = 0f;
    private final Resources resources;

    /**
     * constructor
     * @param res res
     * @param bitmpa bmp
     */
    private OffsetBitmapDrawable(Resources res, Bitmap bitmpa) {
        super(res, bitmpa);
        resources = res;
        // Bounds are fixed at the bitmap's intrinsic size from the origin; draw only moves the
        // canvas.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    /**
     * create drawable
     * @param res res
     * @param resId resId
     * @return drawable
     */
    public static Drawable createDrawable(Resources res, int resId) {
        Bitmap bmp = BitmapFactory.decodeResource(res, resId);
        OffsetBitmapDrawable drawable = new OffsetBitmapDrawable(res, bmp);
        drawable.setOffsetDp(5f);
        return drawable;
    }

    /**
     * 根据密度计算偏移量
     * @param offset offset
     */
    private void setOffsetDp(float offset) {
        // Converts dp to pixels with the display density; 5 dp at density 2.0 gives 10 px.
        verticalOffset = resources.getDisplayMetrics().density * offset;
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer halves truncate; with canvas height 100, intrinsic height 40 and a 10 px offset,
        // the shift is -50 + 20 + 10 = -20 px.
        int canvasHeight = canvas.getHeight() / 2;
        int drawableHeight = getIntrinsicHeight() / 2;
        // save and restore keep the shift from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(0f, -canvasHeight + drawableHeight + verticalOffset);
        super.draw(canvas);
        canvas.restore();
    }
}
