/*
 * Sizes a ListView to show all rows at once by measuring each adapter row and writing the total
 * into the list's layout height.
 */
package com.baidu.hi.voicecontrol.parse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    public static void fitListViewHeight(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();

        if(null == listAdapter) return;

        int totalHeight = 0;

        for(int i = 0; i < listAdapter.getCount(); i++) {
            // No convertView is passed, so the adapter has no row to recycle for any position.
            View listItem = listAdapter.getView(i, null, listView);
            // Spec 0 means UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 =
        // 124.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }
}
