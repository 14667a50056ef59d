/*
 * Pull-to-refresh container around a plain ListView. It builds the list and answers the two edge
 * tests from the adapter, the visible positions and the bounds of the first or last child.
 */
package com.baidu.hi.file.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带下拉/上拉刷新的 ListView 容器
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The inner list gets its own id, so the layout id stays on this container.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // An empty list, or one with no adapter, counts as being at both edges, so either pull can
        // start on it.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Any row above the first visible one means the list is not at its top.
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // The first row must not be scrolled under the top padding; when no child has been laid
        // out yet, the list counts as ready.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // For example, 20 rows give lastIndex 19; if getLastVisiblePosition returns 17, more rows
        // lie below and no upward pull starts.
        int lastIndex = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // The last child's bottom must sit within the padded height, so a row partly hidden below
        // the list blocks the pull.
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
