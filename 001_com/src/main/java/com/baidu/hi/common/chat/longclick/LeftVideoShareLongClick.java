/*
 * Builds the menu for a shared short video, with copy and the video item always present. Save to
 * SD appears only when forwarding is allowed, the SD URL passes the permission check and a file id
 * exists. Forward, delete and multi-select appear together only when forwarding is allowed. Picks
 * are reported under code 15.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.utils.BusinessReport;

/**
 * 长按分享接收到的短视频
 */
class LeftVideoShareLongClick extends BaseLongClick {

    LeftVideoShareLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        builder.addCopy();
        // canForward gates this entry too, so a message that cannot be forwarded never offers save
        // to SD.
        if (chatInformation.canForward() && (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getSdurl())) &&
                chatInformation.getVideoEntity() != null && chatInformation.getVideoEntity().fid != null) {
            builder.addSaveToSd();
        }
        builder.addVideoItem();
        if (chatInformation.canForward()) {
            // These three come as one group: without forwarding, delete and multi-select are also
            // left out.
            builder.addForward().addDelete().addMultiSelect();
        }
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();

        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessReport.reportLongClick(15, actionIds[position]);
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        return true;
    }
}
