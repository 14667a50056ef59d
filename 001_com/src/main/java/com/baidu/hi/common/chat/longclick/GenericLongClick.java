/*
 * Long-press menu for generic messages. It offers copy-text always, copy for own sent copyable
 * messages, and favorite for sent ones. MessageManager then appends group app items. The popup
 * reads its arrays from the builder that call returns, and a picked row is logged and run through
 * createAction.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.BusinessReport;

/**
 * 通用的长按监听类
 */
class GenericLongClick extends BaseLongClick {

    public GenericLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    @Override
    public boolean onLongClick(View view) {
        ChatMenuBuilder menu = new ChatMenuBuilder(context);
        menu.addCopyTextItem();
        // Copy needs all three: the message is the user's own, it was sent, and it can be copied.
        if (chatInformation.isSelfMessage() && chatInformation.isSendSuccess()) {
            if (chatInformation.canCopy()) {
                menu.addCopyItem();
            }
        }
        if (chatInformation.isSendSuccess()) {
            menu.addFavoriteItem();
        }
        // The arrays are taken from the returned builder rather than from menu, so whatever
        // appendGroupAppItems adds appears in the popup.
        ChatMenuBuilder extMenu = MessageManager.getInstance().appendGroupAppItems(context, chatInformation, menu, false);
        final Integer[] actionIds = extMenu.getActionIds();
        final Integer[] icons = extMenu.getIcons();
        final String[] title = extMenu.getTitles();
        ListPopupManager.getInstance().show(context, view, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //发送log
                BusinessReport.reportLongClick(12, actionIds[position]);
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        // The press is consumed since a popup is shown.
        return true;
    }
}
