/*
 * Keeps two edge shades in step with a row that scrolls sideways. setParam stores the views and
 * sets the shades once; after that every scroll change recomputes them in updateShades. Until
 * setParam is called, updateShades does nothing.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The row of a department path (breadcrumbs) that scrolls sideways. A shade on the left shows
 * while there is more to the left, one on the right while there is more to the right.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View content;
    private ImageView leftShade;
    private ImageView rightShade;
    private View more;
    private View column;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param content    the row that scrolls
     * @param leftShade  shown while the row goes on to the left
     * @param rightShade shown while the row goes on to the right
     * @param more       an optional button after the row, may be null
     * @param column     the bar that holds it all
     */
    public void setParam(Activity activity, int screenWidth, View content, ImageView leftShade,
                         ImageView rightShade, View more, View column) {
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        this.more = more;
        this.column = column;
        // Sets the shades before any scroll. If nothing is laid out yet, the widths are 0, the row
        // counts as fitting and both shades are hidden.
        updateShades(getScrollX());
    }

    /**
     * Same as smoothScrollTo, as are the two methods below.
     */
    public void smoothScrollToPosition(int x, int y) {
        smoothScrollTo(x, y);
    }

    public void scrollSmoothlyTo(int x, int y) {
        smoothScrollTo(x, y);
    }

    public void smoothScrollToX(int x, int y) {
        smoothScrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    private void updateShades(int scrollX) {
        if (content == null || leftShade == null || rightShade == null) {
            return;
        }
        // Before layout this view's width is 0, so the screen width stands in; once the more
        // button and the bar are laid out, the visible width is the bar less the button.
        int visible = getWidth() > 0 ? getWidth() : screenWidth;
        if (more != null && column != null && column.getWidth() > 0) {
            visible = column.getWidth() - more.getWidth();
        }
        boolean fits = content.getWidth() <= visible;
        leftShade.setVisibility(!fits && scrollX > 0 ? View.VISIBLE : View.GONE);
        // Example: a row 800 wide with 500 visible. At scrollX 0 only the right shade shows; at
        // 300, 300 plus 500 is not below 800, so only the left shade shows.
        rightShade.setVisibility(!fits && scrollX + visible < content.getWidth() ? View.VISIBLE : View.GONE);
    }
}
