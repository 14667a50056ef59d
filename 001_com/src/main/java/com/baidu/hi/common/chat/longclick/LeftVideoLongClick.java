/*
 * Assembles the menu for a received short video. It holds copy, save to SD, the video item,
 * forward, and then whatever MessageManager.appendMenuItems adds. Save to SD appears only when the
 * agent has permission for the current SD URL and the video has a file id. Each pick is reported
 * under code 15 before its action runs.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.utils.BusinessReport;

/**
 * 接收到短视频消息长按
 */
class LeftVideoLongClick extends BaseLongClick {

    LeftVideoLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        builder.addCopy();
        // The permission check runs first; getVideoEntity is checked for null before its fid is
        // read.
        if ((SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getSdurl())) && chatInformation.getVideoEntity() != null &&
                chatInformation.getVideoEntity().fid != null) {
            builder.addSaveToSd();
        }
        builder.addVideoItem();
        builder.addForward();
        // appendMenuItems returns the builder to use from here on, so its result replaces the
        // local reference; the false flag is passed through as is.
        builder = MessageManager.getInstance().appendMenuItems(context, chatInformation, builder, false);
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
        // Returning true consumes the long press, so Android does not deliver a normal
        // click afterwards.
        return true;
    }
}
