/*
 * Orders app list entries by their integer priority. Every positive priority comes before every
 * zero or negative one, and each group is in ascending order. The adapter sorts its entries with
 * it after assigning priorities.
 */
package com.baidu.browser.sailor.feature.appswitch;

import java.util.Comparator;

/**
 * 按照优先级对应用列表排序的比较器。
 */
class AppEntryComparator implements Comparator {

    final AppListAdapter adapter;

    AppEntryComparator(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Example: priorities 15, 0, 7 and -2 sort as 7, 15, -2, 0. A configured priority of 3
     * therefore lands ahead of the defaults 7 and 15.
     */
    public int compareEntries(AppListAdapter.AppEntry app1, AppListAdapter.AppEntry app2) {
        if (app1.priority <= 0 && app2.priority <= 0) {
            if (app1.priority > app2.priority) {
                return 1;
            } else if (app1.priority == app2.priority) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (app1.priority > 0 && app2.priority <= 0) {
                return -1;
            } else if (app1.priority <= 0 && app2.priority > 0) {
                return 1;
            } else {
                if (app1.priority < app2.priority) {
                    return -1;
                } else if (app1.priority == app2.priority) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEntries((AppListAdapter.AppEntry) lhs, (AppListAdapter.AppEntry) rhs);
    }

}
