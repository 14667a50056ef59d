/*
 * Wraps one Bitmap as a Drawable that paints it unscaled at the canvas origin through a single
 * dithering, bitmap-filtering Paint. Alpha and colour-filter changes are applied to that Paint, so
 * they affect every later draw. The intrinsic and minimum sizes are the bitmap's size, captured
 * once at construction, or 0x0 when the bitmap is null.
 */
package com.baidu.hi.activities.album;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**.
 * @describe 利用 paint 绘制 bitmap。
 */
public class PaintedBitmapDrawable extends Drawable {

    private final Paint mPaint;

    private Bitmap mBitmap;

    /**
     * Fixed at construction, so the reported size does not follow any later change to the bitmap.
     */
    private final int width;

    private final int height;

    PaintedBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap != null) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        } else {
            width = height = 0;
        }

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Null or recycled bitmaps are skipped, because Canvas throws when asked to draw a
        // recycled bitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Drawn at (0,0) with no scaling, so bounds set on the drawable do not resize the
            // image.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, whatever the bitmap holds, so callers never assume it fully covers
        // what lies beneath.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
}
