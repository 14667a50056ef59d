/*
 * Draws an image view clipped to the largest circle that fits its bounds, with a fill colour under
 * the image and optional text over it.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar drawn in a circle. Behind the image it fills the circle with a colour, and it can
 * write a short text (a name's initials, a phone number) in the middle instead of a picture.
 */
public class CircleImageView extends ImageView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private String centerText;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fill stays transparent until a fill colour is set, so by default only the image
        // shows.
        fillPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The colour behind the image, from a colour resource. */
    public void setFillColorResource(int colorRes) {
        fillPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    /** Text written in the middle of the circle; null or empty writes none. */
    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100 by 80 view gives a centre of 50,40 and a radius of 40, so the circle
        // touches the top and bottom.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The clip, fill and image sit between save and restore, so only they are clipped; the
        // text drawn after restore is not.
        canvas.clipPath(clip);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        super.onDraw(canvas);
        canvas.restore();
        if (!TextUtils.isEmpty(centerText)) {
            // Text size follows the circle: a radius of 40 gives a size of 28.
            textPaint.setTextSize(radius * 0.7f);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs are centred vertically on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(centerText, cx, baseline, textPaint);
        }
    }
}
