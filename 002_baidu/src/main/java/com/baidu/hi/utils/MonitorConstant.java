/*
 * Keeps the action codes as compile-time constants; the private constructor keeps anyone from
 * making an instance.
 */
package com.baidu.hi.utils;

/**
 * 业务上报（BusinessReport）的动作码
 */
public final class MonitorConstant {

    /**
     * 文件搜索：点击搜索结果. 0 opens the search and 1 sends a query.
     */
    public static final int FILE_CLICK_SEARCH_RESULT = 2;

    private MonitorConstant() {
    }
}
