package com.baidu.hi.common.chat.viewstub;

import android.view.View;

/**
 * 会话界面，底部的未读消息提示条
 */
public interface UnreadTipController {

    /**
     * @param parentView 父view
     */
    void hideUnreadTip(View parentView);

    /**
     * @param parentView 父view
     * @param unreadSize 未读个数
     */
    void showUnreadCount(View parentView, int unreadSize);
}
