/*
 * Draws a faint white filled circle (alpha 30 of 255) centred in the view and animates its radius
 * by redrawing itself every frame. Each onDraw grows the radius by 3 until it reaches expandLimit,
 * then shrinks it by 2 per frame while it stays above shrinkLimit. The loop runs while paused is
 * false, because each draw requests the next one.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放大点圈动画
 *
 */
public class RecordCircleView extends View {
    private float radius;
    private boolean expanding = true;
    private float expandLimit;
    private float shrinkLimit;
    private boolean paused = false;
    private final Paint circlePaint = new Paint();
    private static float lastRadius = -1;

    public RecordCircleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setAlpha(30);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(1);
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // The grow step runs before the flip test, so the radius can pass expandLimit. With
        // expandLimit 10 and a start of 0 it goes 3, 6, 9, 12, and only then does shrinking begin,
        // on the following frame.
        if (radius < expandLimit && expanding) {
            radius = radius + 3f;
        }
        if (radius > shrinkLimit && !expanding) {
            radius = radius - 2f;
        }
        if (radius >= expandLimit && expanding) {
            expanding = false;
        }
        lastRadius = radius;
        // Calling invalidate from onDraw schedules another draw, which is what drives the
        // animation; once paused is true the circle stays at its last radius.
        if (!paused) {
            invalidate();
        }
    }
}
