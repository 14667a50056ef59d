/*
 * Builds one dot view per adapter page when given a pager, then enables only the dot of the
 * current page. A page-change listener keeps that in step as the user swipes. Setting a new pager
 * detaches the listener from the old one and rebuilds the dots.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.hi.R;

/**
 * 勋章详情分页指示器: one dot for each page of the medal pager, the dot of the page shown enabled.
 */
public class MedalsDetailIndicatorView extends LinearLayout {

    private ViewPager viewPager;

    /**
     * Kept in a field so that the same instance can be removed from a pager later.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public MedalsDetailIndicatorView(Context context) {
        this(context, null);
    }

    public MedalsDetailIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Builds the dots from the pager's adapter (set it first) and follows the pager's page from
     * now on.
     */
    public void setViewPager(ViewPager pager) {
        // Without this, the old pager would keep moving these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        removeAllViews();
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no dots. The count is read once, so pages added later have
        // no dot until setViewPager is called again.
        int count = adapter == null ? 0 : adapter.getCount();
        int dotSize = dip(7);
        int margin = dip(5);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.chat_expressitem_dot_selector);
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Marks the page shown now, since onPageSelected fires only on later changes.
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * A position outside the dots leaves all of them disabled.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(i == position);
        }
    }

    private int dip(float value) {
        // Converts dp to px and truncates. For example, 7 dp at density 2 gives 14 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
