/*
 * Callback through which the recent-searches page reports a tap on an item, with the text and
 * bubble shown for it, or a long press on an item.
 */
package com.baidu.hi.search;

import android.widget.TextView;

import com.baidu.hi.search.entity.RecentEntity;

/**
 * Taps on the items of the recent-searches page.
 */
public interface RecentItemOnClickListener {

    /**
     * @param data the item tapped
     * @param text the text its bubble shows
     * @param bv   its bubble
     */
    void onItemClick(RecentEntity data, String text, TextView bv);

    void onLongClick(RecentEntity data);
}
