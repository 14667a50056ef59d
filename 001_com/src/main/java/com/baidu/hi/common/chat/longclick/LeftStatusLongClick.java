/*
 * Builds the menu from the status type. Type 2 gets status item, forward, delete and multi-select;
 * type 3 gets forward, delete and multi-select; neither offers recall. The picked action is
 * created without extra arguments and run.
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
 * 接收消息为状态消息长按
 */
class LeftStatusLongClick extends BaseLongClick {

    LeftStatusLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        // Other status types add nothing and leave the builder as created; if that has no actions,
        // the method returns before showing a popup.
        if (chatListItem.getChatInformation().getStatusType() == 2L) {
            builder.addStatusItem().addForward().addDelete().addMultiSelect();
        } else if (chatListItem.getChatInformation().getStatusType() == 3L) {
            builder.addForward().addDelete().addMultiSelect();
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
                // position is used directly as the index into actionIds, matching the order of the
                // items shown.
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        return true;
    }
}
