/*
 * Long-press menu for a share card message, built only when the message has share content. It
 * offers copy-text for a public card share, copy when the message can be copied, favorite after a
 * successful send, retry after a failed send, and delete always. It then shows the popup and
 * dispatches a picked row through createAction. It returns true in every case, so the press is
 * consumed even when no menu is shown.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;

/**
 * 右侧分享名片的长按监听类
 */
class RightVcardLongClick extends BaseLongClick {
    RightVcardLongClick(Context context, final ChatItem chatListItem) {
        super(context, chatListItem);
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("RightVcardOnLongClick", "onLongClick::右侧分享名片");
        if (chatInformation.hasShareContent()) {
            ChatMenuBuilder menu = new ChatMenuBuilder(context);
            // The share message is null-checked first because getContentType is called on it.
            if (chatInformation.getShareMessage() != null && chatInformation.getShareMessage().getContentType() == ContentType.VCARDPUBLIC) {
                menu.addCopyTextItem();
            }

            if (chatInformation.canCopy()) {
                menu.addCopyItem();
            }

            if (chatInformation.isSendSuccess()) {
                menu.addFavoriteItem();
            }

            //如果这个消息长按中含有重试
            if (chatInformation.isSendFailed()) {
                menu.addRetryItem();
            }
            menu.addDeleteItem();
            final String[] title = menu.getTitles();
            final Integer[] icons = menu.getIcons();
            final Integer[] actionIds = menu.getActionIds();
            // The popup is anchored at v, the view that received the long press.
            ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //发送log
                    BusinessReport.reportLongClick(11, actionIds[position]);

                    ChatItemActionBuilder builder = new ChatItemActionBuilder();
                    builder.createAction(actionIds[position], context, chatListItem).onClick();

                }
            });
        }
        return true;
    }
}
