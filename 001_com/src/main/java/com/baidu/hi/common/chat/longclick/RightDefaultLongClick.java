/*
 * Shows copy, recall, delete and multi-select for the pressed item in a popup. A pick is reported
 * under code 18, and its action is then created and run.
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
 * 右侧文本消息或表情消息或未知类型
 */
class RightDefaultLongClick extends BaseLongClick {

    RightDefaultLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {

        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        // Recall is added with no condition here, unlike the share and sticker handlers, which
        // check canRecall first.
        builder.addCopy().addRecall().addDelete().addMultiSelect();
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        // An empty action list skips the popup but still consumes the press.
        if (actionIds.length == 0) {
            return true;
        }
        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the same report code that LeftDefaultLongClick uses.
                BusinessReport.reportLongClick(18, actionIds[position]);
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        return true;
    }
}
