/*
 * Decorates a grid RecyclerView with section headers. getItemOffsets leaves a headerHeight gap
 * above every cell of a row whose first cell starts a new label. onDraw paints the header
 * background and text into that gap from the row's first cell. Both steps ask startsSection, which
 * compares labels from getLabelAt and checks positions against itemCount, so update must follow
 * every change in the adapter's size.
 */
package com.baidu.hi.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.baidu.hi.HiApplication;

/**
 * Groups the cells of a grid of messages (pictures and videos of a chat) under headers: a row
 * that starts a new label (as a month) gets the label drawn above it. Which label a position has
 * is the subclass's (getLabelAt); update tells the indexer how many cells there are now.
 */
public abstract class MessageIndexer extends RecyclerView.ItemDecoration {

    /**
     * At least 1, so the modulo and row math never divide by zero.
     */
    private final int spanCount;
    private int itemCount;
    private final int headerHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public MessageIndexer(int itemCount, int spanCount) {
        this.itemCount = itemCount;
        this.spanCount = Math.max(1, spanCount);
        float density = HiApplication.context != null
                ? HiApplication.context.getResources().getDisplayMetrics().density : 1f;
        // 32 dp, with density falling back to 1 when HiApplication.context is null.
        this.headerHeight = (int) (32 * density);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(14 * density);
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
    }

    /**
     * @return the label of the cell at pos (empty for none)
     */
    public abstract String getLabelAt(int pos);

    /**
     * The number of cells changed.
     */
    public void update(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Whether the row that holds pos starts a new label.
     */
    boolean startsSection(int pos) {
        // Also catches RecyclerView.NO_POSITION (-1) for a view that is being removed.
        if (pos < 0 || pos >= itemCount) {
            return false;
        }
        // The first cell of the row. With spanCount 4, pos 9 gives rowStart 8.
        int rowStart = pos - pos % spanCount;
        String label = getLabelAt(rowStart);
        if (TextUtils.isEmpty(label)) {
            return false;
        }
        // Compares against the last cell of the row above. For example, if cell 7 is labelled A
        // and cell 8 is labelled B, the row starting at 8 gets a header.
        return rowStart == 0 || !label.equals(getLabelAt(rowStart - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Every cell of the row gets the same top offset, so the whole row moves down evenly.
        outRect.set(0, startsSection(pos) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // One header per row: drawn from the row's first cell.
            if (pos % spanCount != 0 || !startsSection(pos)) {
                continue;
            }
            // The header fills the offset gap just above the row.
            int bottom = child.getTop();
            int top = bottom - headerHeight;
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom,
                    backgroundPaint);
            // Centres the text roughly. With a 32 px header and 14 px text, the baseline sits 9 px
            // above the row.
            float baseline = bottom - (headerHeight - textPaint.getTextSize()) / 2f;
            // The text is indented by half the header height from the left padding.
            canvas.drawText(getLabelAt(pos), parent.getPaddingLeft() + headerHeight / 2f, baseline, textPaint);
        }
    }
}
