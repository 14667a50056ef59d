/*
 * A ListView that caps its height at maxItems rows, computed from the measured height of the first
 * adapter row. Selection calls are redirected to the wrapped AppListAdapter's checked position
 * instead of the list's own selection. setMaxListItem must run before setAdapter, because the
 * height is only worked out there.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 概述：列表控件，根据列表中子控件的个数和子控件的高度动态调整控件高度
 *
 */
public class BdAppListView extends ListView {

    /**
     * 最大列表子控件数目
     */
    private int maxItems = 4;

    /**
     * 列表控件构造函数
     *
     * @param   context   上下文环境
     */
    public BdAppListView(Context context) {
        super(context);
    }

    /**
     * 列表控件构造函数
     *
     * @param   context     上下文环境
     * @param   attrs       AttributeSet
     */
    public BdAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 列表控件构造函数
     *
     * @param   context     上下文环境
     * @param   attrs       AttributeSet
     * @param   defStyle    默认样式
     */
    public BdAppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Position -1 goes through the overridden setSelection, so it clears the adapter's checked
     * position.
     */
    public void clearSelection() {
        setSelection(-1);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // adapter.getCount()是没有包含header view的
        // 根据header view的个数和真正的子控件个数来决定显示多少子控件
        if (adapter.getCount() + getHeaderViewsCount() > maxItems) {
            // getCount leaves out headers. For example, 4 apps plus 1 header is 5 > 4, so the
            // height becomes 4 times the first row's height; 3 apps plus 1 header causes no
            // resize.
            View v = adapter.getView(0, null, this);

            // 获取子控件的高度
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = maxItems * v.getMeasuredHeight();

            // 设置自身的高度

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            // Replaces any existing layout params with LinearLayout params of full width and the
            // capped height.
            setLayoutParams(params);
        }
    }
    /**
     * 设置展示子控件个数
     *
     * @param   maxItem   展示子控件个数
     */
    public void setMaxListItem(int maxItem) {
        // Only values below 4 are kept, so the cap never rises above the default of 4.
        if (maxItem < 4) {
            this.maxItems = maxItem;
        }
    }

    @Override
    public void setSelection(int position) {
        ListAdapter adapter = getAdapter();
        // Only when a header wraps the adapter; the position is passed on unchanged, and
        // ListView's own selection is never set.
        if (adapter instanceof HeaderViewListAdapter) {
            AppListAdapter listAdapter =
                    (AppListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            listAdapter.setCheckedPosition(position);
        }
    }
}
