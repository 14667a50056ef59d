/*
 * Receives the wheel and its old and new current index on each change.
 */
package com.baidu.hi.task.views.widget;

/**
 * Told when a {@link WheelView}'s current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
