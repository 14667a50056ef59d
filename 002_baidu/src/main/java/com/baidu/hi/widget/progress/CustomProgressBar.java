/*
 * Keeps a clamped percent and draws two stroked circles centred in the view: a pale full track,
 * and a white arc over it that starts at twelve o'clock. The stroke width and the oval are worked
 * out again on every draw from the current size, so the ring scales with the view.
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
 * A video message's download progress as a ring over the thumbnail, from 0 to 100 percent.
 */
public class CustomProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    public float getProgress() {
        return progress;
    }

    /** In percent, kept within 0 and 100. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the shorter side, so a 96 px square gets an 8 px ring.
        float stroke = size / 12f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // A stroke is centred on its path, so the oval is inset by half a stroke on each side to
        // keep the ring inside the view: for 96 px with stroke 8, the oval runs from 4 to 92.
        float left = (getWidth() - size + stroke) / 2f;
        float top = (getHeight() - size + stroke) / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        // The arc is drawn after the track so that it lies on top; at 50 percent it covers the
        // right half.
        canvas.drawArc(oval, -90f, 3.6f * progress, false, progressPaint);
    }
}
