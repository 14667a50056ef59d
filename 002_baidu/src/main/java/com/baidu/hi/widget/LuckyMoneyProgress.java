/*
 * Draws a rounded track across the whole view, with a second rounded bar on top that reaches
 * opened/total of the width. updateProgress only stores the counts; the bar shows them on its next
 * draw.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * How much of a like lucky money has been taken: a bar whose filled part is the share of envelopes
 * opened out of those sent.
 */
public class LuckyMoneyProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int total;
    private int opened;

    public LuckyMoneyProgress(Context context) {
        this(context, null);
    }

    public LuckyMoneyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#F2D9A6"));
        progressPaint.setColor(Color.parseColor("#D84E43"));
    }

    /**
     * Opened is kept within 0 and total; a total of 0 or less shows an empty bar.
     */
    public void updateProgress(int total, int opened) {
        // A negative total becomes 0, which also forces opened to 0. With total 10 and opened 15,
        // opened is held at 10.
        this.total = Math.max(0, total);
        this.opened = Math.max(0, Math.min(this.total, opened));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives both ends a full round cap.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Also avoids dividing by a total of 0.
        if (total > 0 && opened > 0) {
            // The float divisor keeps the fraction. On a 200 px bar, 3 of 10 opened gives right =
            // 60.
            rect.right = getWidth() * opened / (float) total;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
