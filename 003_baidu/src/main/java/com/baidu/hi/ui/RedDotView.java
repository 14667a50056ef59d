/*
 * Draws one filled, anti-aliased circle centred in the view. Its diameter is the view's shorter
 * side, so a view that is not square still gets a round dot and not an oval.
 */
package com.baidu.hi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The red dot on a menu entry that has something new; a "new" effect may be played over it.
 */
public class RedDotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedDotView(Context context) {
        this(context, null);
    }

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF44336);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 20x12 view the radius is 6, so the dot touches the top and bottom edges and leaves
        // 4 pixels free on each side.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
