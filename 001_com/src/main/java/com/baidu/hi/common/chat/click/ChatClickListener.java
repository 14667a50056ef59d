/*
 * Base for chat item click handlers. The constructor stores the context and item and reads the
 * item's message once. With a null item that message stays null, so subclasses must check it
 * before use.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

abstract class ChatClickListener implements View.OnClickListener {
    ChatMessage2 chatInformation;
    final ChatItem listItem;
    final Context context;

    /**
     * 构造
     * @param context 上下文
     * @param holder  列表接口
     */
    ChatClickListener(final Context context, final ChatItem holder) {
        this.context = context;
        this.listItem = holder;
        if (holder != null) {
            chatInformation = holder.getChatInformation();
        }
    }
}
