/*
 * Sent-side cloud file row: it reuses the received row unchanged except for type code 17 and a
 * visible sender name.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.View;

import com.baidu.hi.widget.ChatListView;

/**
 * 发送方云共享item
 */
public class CloudFileSentListItem extends CloudFileListItem {
    public CloudFileSentListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.type = 17;
    }

    @Override
    public View inflateView(View parentView) {
        // The parent inflation hides displayName, so the label can only be shown after super
        // returns.
        View convertView = super.inflateView(parentView);
        displayName.setVisibility(View.VISIBLE);
        return convertView;
    }
}
