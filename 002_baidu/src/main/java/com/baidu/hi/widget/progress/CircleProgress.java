/*
 * Holds a percent clamped to 0–100 and draws it as a filled translucent sector centred in the
 * view; every set redraws the view.
 */
package com.baidu.hi.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An app's download progress over its icon: a pie that fills clockwise from the top as the
 * download goes from 0 to 100; at 0 nothing is drawn.
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int subCurProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#99000000"));
    }

    public int getmSubCurProgress() {
        return subCurProgress;
    }

    /** In percent, kept within 0 and 100. */
    public void setmSubCurProgress(int progress) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
        subCurProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (subCurProgress <= 0) {
            return;
        }
        // The pie uses the shorter side so that it stays round: a 120×80 view gets an 80 px
        // circle, offset 20 px from the left.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        // Sweeps 3.6 degrees per percent from -90 degrees, which is twelve o'clock, so 25 gives a
        // quarter. useCenter true fills the wedge to the centre.
        canvas.drawArc(oval, -90f, 3.6f * subCurProgress, true, paint);
    }
}
