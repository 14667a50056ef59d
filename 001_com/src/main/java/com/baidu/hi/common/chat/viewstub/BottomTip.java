package com.baidu.hi.common.chat.viewstub;

import android.view.View;

public interface BottomTip {

    /**
     * @param parentView 当前视图父view
     * @param messageId 页面显示内容
     * @param actionTextId 页面显示事件
     * @param isIcon 点击事件是否为图片或者文字
     * @param listener 点击事件回调
     */
    void show(View parentView, int messageId, int actionTextId, boolean isIcon, BottomTipListener listener);

    /**
     * Hide
     */
    void dismiss();

    /**
     * @return true 显示，false 不显示
     */
    boolean isVisible();
}
