/*
 * Long-press menu for a video message. A subType 1 video gets save; if it was also sent, it gets
 * copy, and cloud save when the agent has permission for the current sdurl and the video entity
 * has a fid. A sent message also gets video save and favorite. The popup dispatches a picked row
 * through createAction.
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
 * 视频消息的长按监听类
 */
class VideoLongClick extends BaseLongClick {

    VideoLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    @Override
    public boolean onLongClick(View view) {
        ChatMenuBuilder menu = new ChatMenuBuilder(context);

        // For example, a sent subType 1 video with a fid and permission gets save, copy, cloud
        // save, video save, favorite and delete. A failed video of another subType gets only retry
        // and delete.
        if (chatInformation.subType == 1) {
            menu.addSaveItem();
        }

        if (chatInformation.isSendSuccess() && chatInformation.subType == 1) {
            menu.addCopyItem();
            if (SdUrlManager.getInstance()
                    .checkAgentPermission(SdUrlManager.getInstance().getSdurl()) && chatInformation.getVideoEntity() != null && chatInformation.getVideoEntity().fid != null) {
                menu.addCloudSaveItem();
            }
        }

        // Retry shows when the send failed; delete is always offered.
        if (chatInformation.isSendSuccess()) {
            menu.addVideoSaveItem()
                    .addFavoriteItem();
        }
        //如果这个消息长按中含有重试
        if (chatInformation.isSendFailed()) {
            menu.addRetryItem();
        }
        menu.addDeleteItem();
        final String[] title = menu.getTitles();
        final Integer[] icons = menu.getIcons();
        final Integer[] actionIds = menu.getActionIds();

        ListPopupManager.getInstance().show(context, view, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //发送log
                BusinessReport.reportLongClick(15, actionIds[position]);
                ChatItemActionBuilder builder = new ChatItemActionBuilder();
                builder.createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        // Returns true after showing the popup, so the press is consumed.
        return true;
    }
}
