/*
 * getItemOffsets leaves a one-pixel gap under every row but the last, and onDraw paints the line
 * into that gap for each row on screen. Both skip the same rows, so no line is drawn where there
 * is no room for it.
 */
package com.baidu.hi.task.views.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a one-pixel line under each row of the task list, inset on the left as far as the
 * row's title; the last row gets none.
 */
public class TaskItemDecoration extends RecyclerView.ItemDecoration {

    private static final int LEFT_INSET_DP = 46;

    private final Paint paint = new Paint();
    private final int leftInset;

    public TaskItemDecoration(Context context) {
        paint.setColor(0xFFE5E5E5);
        // The inset in pixels: 46 dp at density 2 gives 92.
        leftInset = (int) (LEFT_INSET_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last adapter position gets no gap, and neither does a row with no adapter position,
        // such as one being removed.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Adding the translation keeps the line under its row while the row is animated.
            int top = child.getBottom() + (int) child.getTranslationY();
            // Runs from the left padding plus the inset to the right padding edge, one pixel high.
            c.drawRect(parent.getPaddingLeft() + leftInset, top, right, top + 1, paint);
        }
    }
}
