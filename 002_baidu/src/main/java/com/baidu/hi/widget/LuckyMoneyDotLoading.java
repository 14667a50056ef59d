/*
 * Draws three dots and lights one of them. startLoading posts a runnable that advances the lit dot
 * every 300 ms and reposts itself. Detaching clears loading and removes the post, which ends the
 * cycle. The class has no other stop.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots lit one after the other, shown while a like lucky money waits to be shared out.
 */
public class LuckyMoneyDotLoading extends View {

    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 300L;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the lit dot, always 0 to 2.
     */
    private int litDot = 0;
    private boolean loading = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!loading) {
                return;
            }
            // Cycles 0, 1, 2, 0 and so on.
            litDot = (litDot + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public LuckyMoneyDotLoading(Context context) {
        this(context, null);
    }

    public LuckyMoneyDotLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.parseColor("#F2D9A6"));
        litPaint.setColor(Color.parseColor("#D84E43"));
    }

    /**
     * Starts lighting the dots in turn; a second call while running changes nothing.
     */
    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        // Restarts from the first dot. The first step is delayed, so dot 0 stays lit for a full
        // step.
        litDot = 0;
        postDelayed(step, STEP_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, startLoading may start the cycle again, because loading is false.
        loading = false;
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) DOTS;
        // For a view 90 by 20 px, cell is 30 and radius is min(30, 20) / 4 = 5. The dots are
        // centred at x 15, 45 and 75.
        float radius = Math.min(cell, getHeight()) / 4f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(cell * i + cell / 2f, cy, radius, i == litDot ? litPaint : dimPaint);
        }
    }
}
