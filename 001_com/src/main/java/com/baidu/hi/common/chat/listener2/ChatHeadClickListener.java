/*
 * Opens a profile screen when a chat head is tapped. Type 7 messages open the public account
 * detail screen with the looked-up account; every other type opens the friend data screen with
 * info type 1 and the system id.
 */
package com.baidu.hi.common.chat.listener2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.AgentInfoLogic;

public class ChatHeadClickListener implements View.OnClickListener {
    private final ChatMessage2 chatInformation;
    private final Context context;

    /**
     * @param chatInformation 对话消息
     * @param context  上下文
     */
    public ChatHeadClickListener(final ChatMessage2 chatInformation, final Context context) {
        this.chatInformation = chatInformation;
        this.context = context;
    }

    @Override
    public void onClick(final View view) {
        // A null message or a zero system id makes the tap do nothing.
        if (chatInformation == null) {
            return;
        }

        final long systemId = chatInformation.getSystemId();
        if (systemId == 0) {
            return;
        }

        // If no account is found for the id nothing opens; the friend data screen is not used as a
        // fallback for type 7.
        if (chatInformation.getChatType() == 7) {
            final AgentInfo account = AgentInfoLogic.getInstance().getAgentInfo(systemId);
            if (account != null) {
                final Bundle bundle = new Bundle();
                // The account object itself travels as a serializable extra under the key
                // 'account'.
                bundle.putSerializable("account", account);
                final Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context, PublicAccountDetail.class);
                context.startActivity(intent);
            }
            return;
        }

        Intent intent = new Intent();
        // Case 2 and every other type start the same screen with the same extras.
        switch (chatInformation.getChatType()) {
            case 2:
                intent.setClass(context, FriendData.class);
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", systemId);
                context.startActivity(intent);
                break;
            default:
                intent.setClass(context, FriendData.class);
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", systemId);
                context.startActivity(intent);
        }
    }
}
