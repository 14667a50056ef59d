/*
 * Shows delete and multi-select in a popup for the pressed item. A pick is first reported, with a
 * code chosen by the message's display type, and then the chosen action is created and run.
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
 * 将要/已经被转接发送方长按
 */
class LeftSwitchLongClick extends BaseLongClick {

    LeftSwitchLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {

        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        builder.addDelete().addMultiSelect();
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        // An empty action list skips the popup, and true is still returned.
        if (actionIds.length == 0) {
            return true;
        }
        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Message kinds 39 and 40 (voice calls) are reported under code 14. Every other
                // kind goes under code 9.
                switch (chatListItem.getChatInformation().getDisplayType()) {
                    case 39:
                    case 40:
                        BusinessReport.reportLongClick(14, actionIds[position]);
                        break;
                    // The display type is read at the moment the row is tapped, not when the popup
                    // opened.
                    default:
                        BusinessReport.reportLongClick(9, actionIds[position]);
                        break;
                }
                // The action is created afresh for every tap through a new ChatItemActionBuilder,
                // after the report whichever branch was taken.
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        return true;
    }
}
