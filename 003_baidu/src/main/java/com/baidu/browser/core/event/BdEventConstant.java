/*
 * Integer state ids kept as constants in a class that cannot be instantiated.
 */
package com.baidu.browser.core.event;

public final class BdEventConstant {

    // 消除toast
    public static final int STATE_HIDE_TOAST = 99999;
    // 更改样式
    public static final int STATE_THEME_CHANGE = 1100;

    private BdEventConstant() {
    }
}
