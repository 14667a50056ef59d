/*
 * Stand-in for the indexable list view library's IndexableListView (com.woozzu.android.widget),
 * which can't be had here: a ListView that, with fast scroll on, draws its adapter's sections
 * (a SectionIndexer's) in a bar down its right edge; touching or sliding along the bar jumps the
 * list to the first row of the section under the finger.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {

    private boolean indexBarShown;
    private boolean touchingIndexBar;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Shows the index bar in place of the platform's fast scroll thumb. */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexBarShown = enabled;
        invalidate();
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        if (!indexBarShown || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float barWidth() {
        return 20 * density;
    }

    /**
     * Only the section labels are drawn here, with no bar behind them. The library's IndexScroller
     * also draws a translucent rounded bar under the labels and, while the bar is touched, a large
     * preview box in the middle of the list with the current section's text.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        float cellHeight = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth() / 2;
        float baseline = (cellHeight - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, i * cellHeight + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (ev.getX() < getWidth() - barWidth()) {
                        break;
                    }
                    touchingIndexBar = true;
                    jumpTo(sections.length, ev.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (touchingIndexBar) {
                        jumpTo(sections.length, ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchingIndexBar) {
                        touchingIndexBar = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void jumpTo(int sectionCount, float y) {
        int section = (int) (y * sectionCount / Math.max(1, getHeight()));
        section = Math.max(0, Math.min(sectionCount - 1, section));
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
    }
}
