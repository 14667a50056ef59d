/*
 * Splits grid items into sections by their header title and sizes the layout so each section
 * starts on a fresh row. update scans the titles once, recording where each section starts, which
 * positions form its first row and how many columns each section's last item spans. getItemOffsets
 * installs a span lookup over those sizes on first use and leaves headerHeight of space above
 * first-row items. update must run again whenever the item count or titles change.
 */
package com.baidu.hi.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

public abstract class SectionItemDecoration extends StickyHeaderDecoration {

    private final Set<Integer> sectionHeaderPositions = new TreeSet<>();
    private final Set<Integer> groupStarts = new TreeSet<>();
    final SparseIntArray spanSizes = new SparseIntArray();

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private final int span;
    private int itemCount;

    public SectionItemDecoration(int count, int span) {
        this.span = span;
        update(count);
    }

    private void clear() {
        spanSizes.clear();
        sectionHeaderPositions.clear();
        groupStarts.clear();
    }

    /**
     * Past the end an empty key is returned, so the comparisons at the last item still have a key
     * to test against.
     */
    private String groupKeyAt(int pos) {
        if (pos >= itemCount) {
            return "";
        }
        return getHeaderTitle(pos);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        // The lookup is created and installed once; the parent must use a GridLayoutManager or the
        // cast fails.
        if (spanSizeLookup == null) {
            spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions with no stored size take one column.
                    return spanSizes.indexOfKey(position) >= 0
                            ? spanSizes.valueAt(spanSizes.indexOfKey(position)) : 1;
                }
            };
            layoutManager.setSpanSizeLookup(spanSizeLookup);
        }

        int position = parent.getChildAdapterPosition(view);
        // Only first-row items of a section get top space, leaving a gap of headerHeight above
        // them.
        if (sectionHeaderPositions.contains(position)) {
            int headHeight = headerHeight;
            outRect.top = headHeight;
        }
    }

    public void update(int itemCount) {
        clear();
        this.itemCount = itemCount;
        for (int i = 0; i < itemCount; i++) {
            String key = groupKeyAt(i);
            // A null title stops the scan; later items get no header row and span one column.
            if (key == null) {
                break;
            }
            // A section starts where the title differs from the one before; up to span positions
            // from it are marked as its first row, stopping early if the section ends, so a
            // two-item section with span 3 marks two positions.
            if (!sectionHeaderPositions.contains(i) && (i == 0 || !key.equals(groupKeyAt(i - 1)))) {
                groupStarts.add(i);
                for (int j = 0; j < span; j++) {
                    sectionHeaderPositions.add(i + j);
                    if (!key.equals(groupKeyAt(i + j + 1))) {
                        break;
                    }
                }
            }
            if (!key.equals(groupKeyAt(i + 1)) && groupStarts.size() > 0) {
                int start = ((TreeSet<Integer>) groupStarts).last();
                // The section's last item fills the rest of its row: with span 4 and a section
                // from 0 to 5, (5 - 0) % 4 is 1, so item 5 spans 3 columns and the next section
                // starts a new row.
                spanSizes.put(i, span - (i - start) % span);
            }
        }
    }
}
