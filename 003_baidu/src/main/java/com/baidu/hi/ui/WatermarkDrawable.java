/*
 * Lets a ScreenshotView act as a Drawable. Each bounds change lays the view out to the bounds'
 * size, and each draw paints the view into an offscreen layer at the drawable's alpha, shifted to
 * the bounds' corner.
 */
package com.baidu.hi.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * 聊天页背后的水印：把水印视图画成背景，水印视图随背景大小铺开。
 */
public class WatermarkDrawable extends Drawable {

    private final ScreenshotView content;
    /**
     * 255 means opaque, so the watermark shows at its paint's own alpha until setAlpha lowers it.
     */
    private int alpha = 255;

    public WatermarkDrawable(ScreenshotView content) {
        this.content = content;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The layout is placed at the origin; the offset of the bounds is applied in draw by
        // translating the canvas.
        content.layout(0, 0, bounds.width(), bounds.height());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // The layer lets one alpha fade everything the view draws. With alpha 128, text drawn at
        // alpha 32 ends up near 16.
        canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha);
        canvas.translate(bounds.left, bounds.top);
        content.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // 水印颜色固定
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever is drawn, so content behind the drawable is always
        // painted first.
        return PixelFormat.TRANSLUCENT;
    }
}
