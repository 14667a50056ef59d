/*
 * A TextView that, after each measure pass, reports its line count and a character offset to a
 * LineFitCallback, which LinksAdapter uses to size its expand row. The callback must be set before
 * the first measure, because onMeasure calls it every time.
 */
package com.baidu.hi.msgsearch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableTextView extends TextView {

    private LineFitCallback callback;

    public SpannableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        TextPaint paint = getPaint();
        // At the line limit, the text from the start of the last line is measured one character at
        // a time until it overflows the measured width. Example: the last line starts at 200, each
        // character is 10 px and the width is 300; the running total first exceeds 300 at i = 30,
        // so the reported offset is 230. If the width is never exceeded, the offset is the text's
        // full length.
        if (lineCount == getMaxLines()) {
            // The end of the second-to-last line is where the last line starts.
            int lastLineStart = layout.getLineEnd(lineCount - 2);
            String lastLine = getText().subSequence(lastLineStart, getText().length()).toString();
            // find the offset at which the remaining text exceeds the measured width
            int textWidth = 0;
            int i = 0;
            for (i = 0; i < lastLine.length(); i++) {
                textWidth = (int) (textWidth + paint.measureText(lastLine, i, (i + 1)));
                if (textWidth > getMeasuredWidth()) {
                    break;
                }
            }
            callback.onLineFit(lineCount, i + lastLineStart);
        } else {
            // Below the line limit, the offset is simply the end of the last laid-out line.
            callback.onLineFit(lineCount, layout.getLineEnd(lineCount - 1));
        }
    }

    public void setCallback(LineFitCallback callback) {
        this.callback = callback;
    }

    public interface LineFitCallback {

        void onLineFit(int lineCount, long offset);
    }
}
