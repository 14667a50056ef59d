/*
 * Picks a menu by the message's status type. Type 2 gets a status item, recall, forward, delete
 * and multi-select; type 3 gets forward, recall, delete and multi-select. The chosen action runs
 * with the message's action extra as arguments.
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
 * 自带状态消息长按(鲜花、toast, 状态消息)
 */
class LeftExtendedLongClick extends BaseLongClick {

    LeftExtendedLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        // Any other status type adds nothing, so a builder that starts empty leads to the early
        // return below with no popup.
        if (chatListItem.getChatInformation().getStatusType() == 2L) {
            builder.addStatusItem().addRecall().addForward().addDelete().addMultiSelect();
        } else if (chatListItem.getChatInformation().getStatusType() == 3L) {
            builder.addForward().addRecall().addDelete().addMultiSelect();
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
                // The arguments come from getActionExtra when the row is tapped, not when the
                // popup was opened.
                new ChatItemActionBuilder().createActionWithArgs(actionIds[position], context,
                        chatListItem,  chatInformation.getActionExtra()).onClick();
            }
        });
        return true;
    }
}
