/*
 * Sent voice message row: identical to the received voice row except for type code 9, which leaves
 * the name shown.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;

import com.baidu.hi.widget.ChatListView;

/**
 * 语音消息发出item
 */
public class VoiceSentListItem extends VoiceListItem {
    public VoiceSentListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.type = 9;
    }
}
