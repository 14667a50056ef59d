/*
 * Offers multi-select in a popup only when the message carries extraInfo. On a pick it builds the
 * action with the message's action extra and runs it.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;

/**
 * 左侧聊天转发
 */
class LeftForwardLongClick extends BaseLongClick {

    LeftForwardLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        // When extraInfo is null no entry is added here, and unless the builder already has
        // entries the press ends at the length check with no popup.
        if (chatListItem.getChatInformation().extraInfo != null) {
            builder.addMultiSelect();
        }
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        if (actionIds.length == 0) {
            return true;
        }
        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads chatInformation when the row is tapped, so it uses the extra
                // current at that moment.
                new ChatItemActionBuilder().createActionWithArgs(actionIds[position], context,
                        chatListItem, chatInformation.getActionExtra()).onClick();
            }
        });
        return true;
    }
}
