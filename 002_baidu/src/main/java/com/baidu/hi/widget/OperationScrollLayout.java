/*
 * Extends ExpressScrollLayout with a way to jump to a page without sliding.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pages of the operation menu under a chat's input box, swiped sideways one page at a time.
 */
public class OperationScrollLayout extends ExpressScrollLayout {

    public OperationScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows this page at once (the pages were just filled anew).
     */
    public void setmCurScreen(int screen) {
        // Records the page through the parent's setCurScreen, then scrolls to screen times width.
        // Before layout the width is 0, so the scroll lands at 0.
        setCurScreen(screen);
        scrollTo(screen * getWidth(), 0);
    }
}
