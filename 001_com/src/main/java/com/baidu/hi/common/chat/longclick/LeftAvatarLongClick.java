/*
 * Handles a long press by building a chat menu that holds multi-select only when the message's
 * extraInfo is set, then shows it as a popup anchored to the pressed view. Picking a row turns its
 * action id into an action through ChatItemActionBuilder and runs it.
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
 * 长按头像
 */
class LeftAvatarLongClick extends BaseLongClick {

    LeftAvatarLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        // With extraInfo null nothing is added here, and the empty check below may then end the
        // press with no popup.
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
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        return true;
    }
}
