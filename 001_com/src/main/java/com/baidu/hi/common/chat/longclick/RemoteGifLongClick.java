/*
 * Marks the item pressed, then builds a sticker menu: favorite, recall, forward when allowed, the
 * sticker item, and entries appended by MessageManager. Recall appears only when the message was
 * sent successfully and both forward and recall are allowed. A pick is reported under code 13, and
 * its action then runs.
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
import com.baidu.hi.utils.LogUtil;

/**
 * 长按贴纸消息
 */
class RemoteGifLongClick extends BaseLongClick {

    RemoteGifLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }


    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("RemoteGifOnLongClick", "onLongClick::长按贴纸消息");
        // setPressed is called before the popup is built; nothing in this method clears it.
        chatListItem.setPressed(true);
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        builder.addFavorite();
        // Recall needs all three conditions, so a failed send or a non-forwardable message never
        // shows recall.
        if (chatInformation.isSendSuccess() && chatInformation.canForward() && chatInformation.canRecall()) {
            builder.addRecall();
        }
        if (chatInformation.canForward()) {
            builder.addForward();
        }
        builder.addStickerItem();
        builder = MessageManager.getInstance().appendMenuItems(context, chatInformation, builder, false);
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();
        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessReport.reportLongClick(13, actionIds[position]);
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        // Returning false reports the long press as not consumed, even though a popup was shown.
        return false;
    }
}
