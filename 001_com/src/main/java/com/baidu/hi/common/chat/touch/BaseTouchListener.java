/*
 * Holds what every message touch listener needs: the context, the list item and that item's
 * message, read once when the listener is built.
 */
package com.baidu.hi.common.chat.touch;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

/**
 * 消息列表点击事件的基类
 */
abstract class BaseTouchListener implements View.OnTouchListener {

    /**
     * 上下文
     */
    final Context context;

    /**
     * 聊天列表中每一条消息对应的ChatItem
     */
    final ChatItem listItem;

    /**
     * 聊天消息数据
     */
    final ChatMessage2 chatInformation;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data    聊天列表数据实体
     */
    BaseTouchListener(final Context context, final ChatItem data) {
        this.context = context;
        this.listItem = data;
        // Subclasses use this snapshot rather than asking listItem again at touch time.
        this.chatInformation = data.getChatInformation();
    }

}
