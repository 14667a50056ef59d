/*
 * Reports a likely soft keyboard change on each measure pass by comparing the previous measured
 * height with the newly proposed one. A shrink calls onKeyboardShown, growth calls
 * onKeyboardHidden, and equal heights call onKeyboardUnchanged.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SoftKeyboardScrollView extends ScrollView {

    public SoftKeyboardScrollView(Context context) {
        super(context);
    }

    public SoftKeyboardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    interface SoftKeyboardListener{
        void onKeyboardShown();
        void onKeyboardHidden();
        void onKeyboardUnchanged();
    }

    private SoftKeyboardListener listener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(listener != null) {
            int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            // Read before super.onMeasure, so this is still the last pass's height. Going from
            // 1800 to 1100 reports shown; on the very first pass it is 0, which reports hidden.
            final int actualHeight = getMeasuredHeight();
            if (actualHeight > proposedheight) {
                listener.onKeyboardShown();
            } else if (actualHeight < proposedheight) {
                listener.onKeyboardHidden();
            } else {
                listener.onKeyboardUnchanged();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnSoftKeyboardListener(SoftKeyboardListener listener){
        this.listener = listener;
    }
}
