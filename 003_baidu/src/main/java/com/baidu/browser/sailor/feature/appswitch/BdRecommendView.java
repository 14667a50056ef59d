/*
 * Draws a filled round badge with a single character centred in it. Its size comes from the
 * sailor_appswitch_list_header_size dimension; all geometry is worked out once in the constructor,
 * so onDraw only paints.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.browser.sailor.util.ResourceUtils;

public class BdRecommendView extends View {
    private Paint mCirclePaint;
    private int mInnerSize;
    private float mRadius;
    private int mSize;
    private Paint mTextPaint;
    private float mTextX;
    private float mTextY;

    public BdRecommendView(Context context) {
        this(context, null);
    }

    public BdRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        int size = getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(context, "sailor_appswitch_list_header_size"));
        this.mSize = size;
        this.mInnerSize = size;
        // Integer division runs before the cast. Example: a size of 45 px gives a radius of 22.0,
        // and the circle is always centred at (radius, radius) whatever size the view is laid out
        // at.
        this.mRadius = (float) (this.mSize / 2);
        this.mCirclePaint = new Paint();
        this.mCirclePaint.setAntiAlias(true);
        this.mCirclePaint.setColor(-292822);
        this.mTextPaint = new Paint();
        this.mTextPaint.setAntiAlias(true);
        this.mTextPaint.setTextSize((float) getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(context, "sailor_appswitch_list_header_text_size")));
        this.mTextPaint.setColor(-1);
        // Subtracting the measured text width and halving centres the character horizontally
        // within mSize.
        this.mTextX = (((float) this.mSize) - this.mTextPaint.measureText("\u8350")) / 2.0f;
        Paint.FontMetrics fontMetrics = this.mTextPaint.getFontMetrics();
        // The text height is divided by density before averaging with mInnerSize. Example: a 24 px
        // height at density 2 and a size of 48 give a baseline of (12 + 48) / 2 = 30.
        this.mTextY = ((fontMetrics.descent - fontMetrics.ascent) / density + ((float) this.mInnerSize)) / 2.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(this.mRadius, this.mRadius, this.mRadius, this.mCirclePaint);
        canvas.drawText("\u8350", this.mTextX, this.mTextY, this.mTextPaint);
    }
}
