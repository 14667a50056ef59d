/*
 * Draws a fixed string one character at a time and wraps to a new line whenever the next character
 * would pass the display width minus the left and right padding. The text comes from the standard
 * text attribute, while size, color and padding are read as integers from a custom namespace.
 * After drawing, onDraw sets the view height to fit the lines it drew.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    private final Paint textPaint = new Paint();

    private String text;
    private float textSize;
    private float paddingLeft;
    private float availableWidth;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode())
            return;

        this.text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

        this.textSize = attrs.getAttributeIntValue("http://edu.bit.zb", "textSize", 15);
        int textColor = attrs.getAttributeIntValue("http://edu.bit.zb", "textColor", 0xFFFFFFFF);
        paddingLeft = attrs.getAttributeIntValue("http://edu.bit.zb", "paddingLeft",0);
        float paddingRight = attrs.getAttributeIntValue("http://edu.bit.zb", "paddingRight", 0);

        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(textColor);
        this.textPaint.setAntiAlias(true);


        // Needs an Activity context. For example, a 1080 px display with padding of 10 on each
        // side leaves 1060.
        this.availableWidth =
                ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()
                        - paddingLeft - paddingRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null)
            return;
        char[] arr = text.toCharArray();

        float x = 0;
        int j = 0;

        for (int i = 0; i < arr.length; i++) {
            float textWidth = textPaint.measureText(arr, i, 1);

            float freeWidth = availableWidth - x;
            if (freeWidth < textWidth) {
                x = 0;
                j++;
            }

            canvas.drawText(arr, i, 1, paddingLeft + x, textSize * (j + 1), textPaint);

            x += textWidth;
        }
        // For example, 3 lines at textSize 15 give a height of 3 × 15 + 5 = 50.
        this.setHeight((j + 1) * (int) textSize + 5);
    }
}
