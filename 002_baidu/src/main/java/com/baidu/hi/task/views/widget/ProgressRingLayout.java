/*
 * A TextView that draws a progress ring around its text. The fraction current/total becomes a
 * sweep that starts at the top. setTotal only stores the total, because the angle is computed in
 * setCurrent, so setTotal must come first. When current is over total, the ring turns red, the
 * background is hidden and the text shows the overrun as a negative number. Otherwise the ring is
 * light blue and the background is inset.
 */
package com.baidu.hi.task.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProgressRingLayout extends TextView {

    private final int ringWidth = 5;
    private final RectF arcBounds;
    private final Paint paint;
    private int current;
    private int total;
    private int mAngle;


    public ProgressRingLayout(Context context) {
        this(context, null);
    }

    public ProgressRingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ringWidth);
        arcBounds = new RectF();
        setEnabled(false);
    }

    private double ratio(double part, double whole) {
        return part / whole;
    }

    private void drawRing(Canvas canvas) {
        if (current > total) {
            paint.setColor(0xffff0000);
        } else {
            paint.setColor(0xff5ee4ff);
        }
        // A start of 270 degrees is twelve o'clock, and the positive sweep runs clockwise.
        canvas.drawArc(arcBounds, 270, mAngle, false, paint);
    }
    private int sweepAngle(double current, double total) {
        // For 3 of 4 the result is 0.75 * 360 = 270. With a total of 0, the double division gives
        // NaN or Infinity before the int cast.
        return (int) (ratio(current, total) * 360);
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = 0;

        size = MeasureSpec.getSize(measureSpec);
        // Under UNSPECIFIED the view asks for zero size.
        if (mode != MeasureSpec.AT_MOST && mode != MeasureSpec.EXACTLY) {
            size = 0;
        }
        // getWidth and getHeight still hold the previous layout size at this point.
        getBackground().setBounds(2 * ringWidth, 2 * ringWidth,
                getWidth() - 2 * ringWidth, getHeight() - 2 * ringWidth);
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawRing(canvas);
        if (current > total) {
            // The shift applies only to the text drawn after the ring.
            canvas.translate(-3, -2);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureSize(widthMeasureSpec);
        int h = measureSize(heightMeasureSpec);

        setMeasuredDimension(w, h);

        // The arc is inset by the ring width so the stroke is not clipped at the edges.
        arcBounds.set(ringWidth, ringWidth, w - ringWidth, h - ringWidth);
    }

    public void setCurrent(int count) {
        this.current = count;
        mAngle = sweepAngle(this.current, this.total);
        if (this.current > this.total) {
            // The overrun is clamped at -99; a total of 5 with a current of 8 shows -3, and 5 with
            // 200 shows -99.
            int debet =Math.max(-99, this.total - this.current) ;
            // Zero bounds hide the background behind the overrun number.
            getBackground().setBounds(0, 0, 0, 0);
            setText(String.valueOf(debet));
            setEnabled(false);
        } else {
            getBackground().setBounds(2*ringWidth, 2*ringWidth,
                    getWidth() - 2*ringWidth, getHeight() - 2*ringWidth);
            setText("");
            // The view is enabled only while some progress exists and it is within the total.
            setEnabled(current != 0);
        }
    }

    public void setTotal(int count) {
        this.total = count;
    }
}
