/*
 * Opens a group app with one chat message attached, passing the message as a single-element array
 * together with a fixed source string and the list position.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.bean.GroupApp;

public class GroupAppClickListener implements ClickAction {

    private final Context mContext;
    private final GroupApp groupApp;
    private final ChatMessage2 chatInfo;
    private final int position;

    /**
     * Package-private, so only classes in this package can create it.
     */
    GroupAppClickListener(Context context, GroupApp groupApp, ChatMessage2 chatInfo, int position) {
        mContext = context;
        this.groupApp = groupApp;
        this.chatInfo = chatInfo;
        this.position = position;
    }

    @Override
    public void onClick() {
        GroupAppLogic.getInstance().openGroupAppWithMessages(mContext, groupApp, new ChatMessage2[]{chatInfo},
                "dialog_msg", position);
    }
}
