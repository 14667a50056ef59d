/*
 * Shows a popup of whatever entries a fresh ChatMenuBuilder holds, adding none itself. On a pick
 * it runs the matching action, built with the message's action extra as arguments.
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
 * 接收到基础消息长按(语音 未知类型消息)
 */
class LeftBasicLongClick extends BaseLongClick {

    LeftBasicLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        // No actions means no popup, yet the press is still reported as handled.
        if (actionIds.length == 0) {
            return true;
        }
        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes actionIds directly, so the rows must stay in the order of the
                // items array passed to show.
                new ChatItemActionBuilder().createActionWithArgs(actionIds[position], context,
                        chatListItem, chatInformation.getActionExtra()).onClick();
            }
        });
        return true;
    }
}
