/*
 * Serves a fixed array of strings to a wheel: the count is the array's length, and an index
 * outside it gives null, which the wheel skips when drawing.
 */
package com.baidu.hi.task.views.widget;

/**
 * Shows the strings of an array on a {@link WheelView}.
 */
public class ArrayWheelAdapter implements WheelAdapter {

    private final String[] items;

    public ArrayWheelAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }
}
