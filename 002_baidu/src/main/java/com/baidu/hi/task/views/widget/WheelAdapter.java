/*
 * Gives a wheel its item count and the text of each item by index.
 */
package com.baidu.hi.task.views.widget;

/**
 * The items a {@link WheelView} shows.
 */
public interface WheelAdapter {
    int getItemsCount();

    /**
     * @return the text of the item, or null when index is out of range
     */
    String getItem(int index);
}
