/*
 * Draws a circular progress indicator. A filled disc sits inside a full ring, a 60-degree arc
 * turns around that ring, and the percentage is centred as white text. Sizes and colours come from
 * the TextProgressbarView attributes and are read before the paints are built. onDraw invalidates
 * the view at the end of every pass, so the view redraws without pause, and a new progress value
 * shows on the next frame.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.baidu.hi.R;

/**
 * 自定义文字完成度View
 */
public class TextProgressBar extends ProgressBar {

    private float arcRadius;
    private int mProgress;
    private float arcStartAngle = 0;

    private float textHeight;
    private float mStrokeWidth;
    private float mRadius;

    private Paint mCirclePaint;
    private Paint progressPaint;
    private Paint arcPaint;
    private Paint textPaint;

    private int circleColor;
    private int progressColor;
    private int arcColor;

    private RectF arcBounds;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read first, because initPaints uses the colours, the stroke width and
        // the radius.
        readAttributes(context, attrs);
        initPaints();

    }

    private void initPaints() {
        mProgress = 0;

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mStrokeWidth);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(mStrokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        // The text size is half the disc radius: with the default radius of 80, it is 40.
        textPaint.setTextSize(mRadius / 2);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The full line height, rounded up, is used later to place the baseline near the vertical
        // centre.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);

        arcBounds = new RectF();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TextProgressbarView, 0, 0);

        // attribute indices within the TextProgressbarView styleable
        mRadius = typedArray.getDimension(2, 80);
        mStrokeWidth = typedArray.getDimension(4, 10);
        circleColor = typedArray.getColor(1, -1);
        progressColor = typedArray.getColor(3, -1);
        arcColor = typedArray.getColor(0, -1);

        // A stroke is centred on its path, so adding half the stroke width makes the ring's inner
        // edge touch the disc. With the defaults, 80 + 10/2 = 85, and the ring covers 80 to 90.
        arcRadius = mRadius + mStrokeWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        canvas.drawCircle(cx, cy, mRadius, mCirclePaint);

        arcBounds.left = cx - arcRadius;
        arcBounds.top = cy - arcRadius;
        // The right and bottom edges are simply cx + arcRadius and cy + arcRadius.
        arcBounds.right = (cx - arcRadius) + (arcRadius * 2);
        arcBounds.bottom = (cy - arcRadius) + (arcRadius * 2);

        // The full 360-degree sweep draws the background ring. The short arc on the next line is
        // painted over it.
        canvas.drawArc(arcBounds, 0, 360, false, progressPaint);
        canvas.drawArc(arcBounds, arcStartAngle, 60, false, arcPaint);

        // The arc moves 5 degrees on every frame and wraps at 360, so one turn takes 72 frames.
        arcStartAngle = arcStartAngle + 5;
        arcStartAngle = arcStartAngle % 360;

        // A negative progress value hides the text, while the ring and arc are still drawn.
        if (mProgress >= 0) {
            String text = mProgress + "%";
            float textWidth = textPaint.measureText(text, 0, text.length());
            // The text is centred horizontally by its measured width. Shifting the baseline down
            // by a quarter of the line height puts the text roughly in the vertical middle.
            canvas.drawText(text, cx - textWidth / 2, cy + textHeight / 4, textPaint);
        }

        // Asking for a redraw from inside onDraw keeps the arc moving for as long as the view is
        // drawn.
        this.invalidate();
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
    }
}
