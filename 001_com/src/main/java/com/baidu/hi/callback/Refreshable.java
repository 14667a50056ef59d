package com.baidu.hi.callback;

/**
 * <pre>
 * 刷新界面
 * </pre>
 */
public interface Refreshable {
    /**
     * Asks the implementer to redraw its current state.
     */
    void refresh();
}
