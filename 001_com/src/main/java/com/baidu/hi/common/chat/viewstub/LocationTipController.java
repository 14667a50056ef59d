package com.baidu.hi.common.chat.viewstub;

import android.view.View;

import com.baidu.hi.logic.UnreadMsg;

public interface LocationTipController {

    /**
     * 隐藏界面
     * @param parentView 父view
     */
    void hideLocationTip(View parentView);

    /**
     * @param parentView 父view
     * @param position 显示标签位置
     * @param reason 位置原因
     */
    void showLocationTip(View parentView, int position, int reason);

    /**
     * @param parentView 父view
     * @param reason 位置原因
     */
    UnreadMsg getLocationInfo(View parentView, int reason);

    boolean isLocationTipShown();

}
