/*
 * Shows a menu for a received message only while isTodoEnabled holds on it. The menu has forward
 * when forwarding is allowed, then delete and multi-select. Each pick is reported under code 10
 * before its action is built and run.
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
 * 接收到代办消息
 */
class LeftTodoLongClick extends BaseLongClick {

    LeftTodoLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("LeftTextOnLongClick", "onLongClick::左侧代办消息");
        // When isTodoEnabled is false nothing is shown, but true is still returned, so the press
        // is consumed.
        if (chatInformation.isTodoEnabled()) {
            ChatMenuBuilder builder = new ChatMenuBuilder(context);
            if (chatInformation.canForward()) {
                builder.addForward();
            }
            builder.addDelete().addMultiSelect();
            final String[] items = builder.getItems();
            final Integer[] actionIds = builder.getActionIds();
            Integer[] icons = builder.getIcons();

            // This return sits inside the enabled branch and likewise consumes the press without a
            // popup.
            if (actionIds.length == 0) {
                return true;
            }
            ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BusinessReport.reportLongClick(10, actionIds[position]);
                    new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
                }
            });
        }
        return true;
    }
}
