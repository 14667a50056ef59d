/*
 * Builds a copy, delete and multi-select menu for the pressed item and shows it in a popup. On a
 * pick it logs the choice with BusinessReport under code 18, then creates and runs the chosen
 * action.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.utils.BusinessReport;

/**
 * 接收到文本消息或表情或图片或未知类型消息,长按
 */
class LeftDefaultLongClick extends BaseLongClick {

    LeftDefaultLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {

        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        builder.addCopy().addDelete().addMultiSelect();
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        // If the builder ends up with no actions, the popup is skipped and true is still returned.
        if (actionIds.length == 0) {
            return true;
        }
        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The report runs before the action, so it is sent even if the action then fails.
                BusinessReport.reportLongClick(18, actionIds[position]);
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        return true;
    }
}
