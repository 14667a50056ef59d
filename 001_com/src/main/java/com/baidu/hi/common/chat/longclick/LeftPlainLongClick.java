/*
 * Shows, in a popup on the pressed view, only the entries a fresh ChatMenuBuilder already holds,
 * adding none of its own, and runs the action of the picked row.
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
 * 接收到文本消息或表情
 */
class LeftPlainLongClick extends BaseLongClick {

    LeftPlainLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {

        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        // These arrays are final because the anonymous listener below reads actionIds.
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        // Without actions the popup is skipped and the press is still consumed.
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
