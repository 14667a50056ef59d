package com.baidu.hi.common.chat.viewstub;

/**
 * Bottom tip action listener
 */
public interface BottomTipListener {

    /**
     * Bar click callback
     */
    void onBarClick();

    /**
     * Action click callback
     */
    void onActionClick();

}
