/*
 * Builds a popup menu for a received card share while sharing is enabled. The menu has favorite
 * only for the VCARDPUBLIC content type, forward when allowed, then delete and multi-select. Each
 * pick is reported under code 11, and then its action runs.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;

/**
 * 长按接收到的名片分享消息
 */
class LeftVcardLongClick extends BaseLongClick {

    LeftVcardLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("LeftVcardOnLongClick", "onLongClick::左侧名片分享长按");
        if (chatInformation.isShareEnabled()) {
            ChatMenuBuilder builder = new ChatMenuBuilder(context);
            // Other content types, or a missing share message, get no favorite entry.
            if (chatInformation.getShareMessage() != null &&
                    chatInformation.getShareMessage().getContentType() == ContentType.VCARDPUBLIC)
                builder.addFavorite();
            if (chatInformation.canForward()) {
                builder.addForward();
            }
            builder.addDelete().addMultiSelect();
            final String[] items = builder.getItems();
            final Integer[] actionIds = builder.getActionIds();
            Integer[] icons = builder.getIcons();
            // The listener captures the final actionIds array, and position indexes it in the same
            // order as items.
            ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BusinessReport.reportLongClick(11, actionIds[position]);
                    new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
                }
            });
        } else {
            // Sharing disabled returns false and leaves the long press unconsumed, unlike the
            // enabled path, which returns true.
            return false;
        }

        return true;
    }
}
