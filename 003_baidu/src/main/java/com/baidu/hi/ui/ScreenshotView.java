/*
 * Draws a faint text watermark tiled at a slant across the whole view, or, when a bitmap is given,
 * only that bitmap at the view's top left. For the text, the canvas is rotated about the view's
 * centre and the text is repeated in rows and columns with a density-scaled gap. WatermarkDrawable
 * lays this view out to its own bounds and draws it as a background.
 */
package com.baidu.hi.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 截屏水印：把一段文字（由当前账号生成）斜着铺满整个视图。
 * 给了位图时直接画位图，位图是先前用同一段文字画好的水印。
 */
public class ScreenshotView extends View {

    /**
     * 相邻两行、两列水印文字的间距
     */
    private static final int SPACING_DP = 120;
    /**
     * A negative angle turns the canvas anticlockwise, so each row of text rises from left to
     * right.
     */
    private static final float ROTATE_DEGREES = -30f;

    private final String text;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScreenshotView(Context context, String text) {
        this(context, text, null);
    }

    public ScreenshotView(Context context, String text, Bitmap bitmap) {
        super(context);
        this.text = text;
        this.bitmap = bitmap;
        float density = context.getResources().getDisplayMetrics().density;
        // The low alpha keeps the text faint over whatever lies beneath it.
        paint.setColor(Color.argb(0x20, 0, 0, 0));
        // Multiplying by density keeps the text the same physical size on every screen.
        paint.setTextSize(14 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bitmap takes priority, and the text is then ignored completely.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            return;
        }
        if (text == null || text.isEmpty()) {
            return;
        }
        int spacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density);
        // 旋转后四角也要铺到，故铺的范围取对角线长
        int extent = (int) Math.hypot(getWidth(), getHeight());
        canvas.save();
        canvas.rotate(ROTATE_DEGREES, getWidth() / 2f, getHeight() / 2f);
        // Each column step adds the measured text width to the gap, so neighbouring copies never
        // overlap. On a 1080x1920 view the range runs from -2202 to 2202 on both axes.
        for (int y = -extent; y < extent; y += spacing) {
            for (int x = -extent; x < extent; x += spacing + (int) paint.measureText(text)) {
                canvas.drawText(text, x, y, paint);
            }
        }
        // Undoes the rotation so anything drawn later on this canvas is upright.
        canvas.restore();
    }
}
