/*
 * While isTodoEnabled holds, shows forward and delete when each is allowed, then multi-select.
 * Each pick is reported under code 10 before its action runs. When the flag does not hold, nothing
 * is shown.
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
import com.baidu.hi.utils.LogUtil;

/**
 * 右侧代办长按
 */
class RightTodoLongClick extends BaseLongClick {

    RightTodoLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("RightTodoOnLongClick", "onLongClick::右侧代办消息");
        // The flag is read on every press, so the same item can switch between showing a menu and
        // not.
        if (chatInformation.isTodoEnabled()) {
            ChatMenuBuilder builder = new ChatMenuBuilder(context);
            if (chatInformation.canForward()) {
                builder.addForward();
            }
            if (chatInformation.canDelete()) {
                builder.addDelete();
            }
            builder.addMultiSelect();
            final String[] items = builder.getItems();
            final Integer[] actionIds = builder.getActionIds();
            Integer[] icons = builder.getIcons();
            // The listener reads actionIds[position], so the rows must keep the order of items for
            // the index to match.
            ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BusinessReport.reportLongClick(10, actionIds[position]);
                    new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
                }
            });
        } else {
            // A disabled item returns false, so the long press is not consumed.
            return false;
        }
        return true;
    }
}
