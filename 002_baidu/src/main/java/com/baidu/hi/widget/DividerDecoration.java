/*
 * A RecyclerView decoration that draws grid lines around square children only, judged by equal
 * measured width and height. On each draw pass it adds a line under every square child, a line
 * along the top of the first four square children and a vertical line to the right of every square
 * child. Each line is drawn with the theme's listDivider drawable and then filled again with the
 * colour passed to the public constructor.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private Drawable divider;
    private int mDividerHeight = 1;

    private DividerDecoration(final Context context) {
        // Reads the current theme's listDivider drawable once; every line drawn later reuses this
        // drawable with new bounds.
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public DividerDecoration(Context context, int height, int color) {
        this(context);
        mDividerHeight = height;
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
    }

    private boolean isSquare(View child) {
        // Children whose measured width differs from their height get no lines at all.
        if (child.getMeasuredHeight() == child.getMeasuredWidth()) {
            return true;
        }
        return false;
    }

    private void drawRightDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isSquare(child)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left;
                final int right;
                final int top = child.getTop() - params.topMargin;
                // The vertical line stops mDividerHeight short of the bottom margin edge, leaving
                // that band to the horizontal line under the child.
                final int bottom = child.getBottom() + params.bottomMargin - mDividerHeight;


                right = child.getRight();
                // The vertical line starts just past the right margin: with right 200, rightMargin
                // 4 and height 1 it spans x 204 to 205.
                left = right + params.rightMargin;
                final int dividerRight = left + mDividerHeight;

                divider.setBounds(left, top, dividerRight, bottom);
                divider.draw(c);

                if (dividerPaint != null) {
                    c.drawRect(left, top, dividerRight, bottom, dividerPaint);
                }
            }
        }
    }

    private void drawBottomDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isSquare(child)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                final int right;
                final int top;
                final int bottom;


                // Extending right by mDividerHeight makes the bottom line reach under the vertical
                // line: right 200, margin 4, height 1 gives 205, meeting the 204 to 205 vertical
                // line.
                right = child.getRight() + params.rightMargin + mDividerHeight;

                bottom = child.getBottom() - params.bottomMargin;
                top = bottom - mDividerHeight;

                divider.setBounds(left, bottom, right, top);
                divider.draw(c);
                if (dividerPaint != null) {
                    c.drawRect(left, bottom, right, top, dividerPaint);
                }

            }

            if (isSquare(child)) {
                // Only the first four square children in child order get a top line; the counter
                // keeps rising, so from the fifth on this step is skipped.
                if (++count > 4) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                final int right;
                final int top;
                final int bottom;

                right = child.getRight() + params.rightMargin + mDividerHeight;

                top = child.getTop();
                bottom = top + mDividerHeight;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Horizontal lines are painted first, so the vertical lines paint over them where they
        // overlap; both run before the items themselves are drawn.
        drawBottomDividers(c, parent);
        drawRightDividers(c, parent);
    }
}
