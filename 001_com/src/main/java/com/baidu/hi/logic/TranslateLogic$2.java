/*
 * Refreshes the chat UI after a translation state change: the whole list redraws through its
 * adapter when notifyList is set, the message is translated and an adapter exists; otherwise only
 * this item rebinds its data.
 */
package com.baidu.hi.logic;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

class TranslateLogic$2 implements Runnable {
    final TranslateLogic logic;
    final ChatItem listItem;
    final boolean notifyList;
    final ChatMessage2 message;

    TranslateLogic$2(TranslateLogic translateLogic, boolean notifyList, ChatMessage2 chatMessage2, ChatItem chatItem) {
        this.logic = translateLogic;
        this.notifyList = notifyList;
        this.message = chatMessage2;
        this.listItem = chatItem;
    }

    @Override
    public void run() {
        // The adapter null check lets an item with no adapter still refresh through bindData.
        if (this.notifyList && this.message.isTranslated() && this.listItem.getListView().getListAdapter() != null) {
            this.listItem.getListView().getListAdapter().notifyDataSetChanged();
        } else {
            this.listItem.bindData();
        }
    }
}
