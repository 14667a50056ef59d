/*
 * An EditText that paints two fixed labels, one near the left edge and one near the right, in the
 * current text colour before its own text is drawn. The attribute constructor reads the label size
 * and both strings from styled attributes, converts the size to pixels and sets up the paint that
 * onDraw uses.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.baidu.hi.R;

public class InputFormatEditText extends EditText {

    private Paint mPaint;

    private float textSize = 15f;

    private String leftText = "";

    private String rightText = "";

    public InputFormatEditText(Context context) {
        super(context);
    }

    public InputFormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.input_format_edittext);
        String size = a.getString(0);
        if (size == null) {
            size = "15dpi";
        }
        // The last three characters are dropped as a unit suffix and the number is truncated, so
        // "15dpi" gives 15 and "15.7dpi" also gives 15.
        textSize = (int) Float.parseFloat(size.substring(0,
                size.length() - 3));
        leftText = a
                .getString(1);
        if (leftText == null) {
            leftText = "";
        }
        rightText = a
                .getString(2);
        if (rightText == null) {
            rightText = "";
        }

        a.recycle();

        mPaint.setTextAlign(Paint.Align.LEFT);
        // From here on, textSize is in pixels: at density 2.0, 15 becomes 30.
        textSize = dip2px(textSize);
        mPaint.setTextSize(textSize);
    }

    public InputFormatEditText(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.5 gives 15.5,
     * which becomes 15.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the label band vertically, then lifts the baseline 5px: height 100 and textSize
        // 30 give 35 + 30 - 5 = 60.
        final float base = (getHeight() - textSize) / 2 + textSize - 5;
        mPaint.setColor(getCurrentTextColor());
        canvas.drawText(leftText, dip2px(10), base, mPaint);
        canvas.drawText(rightText, getWidth() - dip2px(30), base, mPaint);
        // Drawn last, so the typed text lands on top of the labels.
        super.onDraw(canvas);
    }
}
