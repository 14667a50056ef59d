/*
 * Builds the menu for a sent share message. Favorite is always present; forward, recall and delete
 * each appear only when allowed. Share-out appears for web, image or text content when allowed,
 * and multi-select comes last. A pick is reported under code 16, as for received shares, before
 * its action runs.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;

/**
 * 长按发出去的分享消息
 */
class RightShareLongClick extends BaseLongClick {

    RightShareLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("RightShareOnLongClick", "onLongClick::右侧分享消息");
        // Unlike the received-share handler, there is no isShareEnabled check here, so a menu is
        // always shown.
        ChatMenuBuilder builder = new ChatMenuBuilder(context);
        builder.addFavorite();
        if (chatInformation.canForward()) {
            builder.addForward();
        }
        if (chatInformation.canRecall()) {
            builder.addRecall();
        }
        if (chatInformation.canDelete()) {
            builder.addDelete();
        }
        ShareMessage shareMessage = chatInformation.getShareMessage();
        // shareMessage is checked for null before getContentType is read; other content types get
        // no share-out entry.
        if (chatInformation.canShareOut() && shareMessage != null && (shareMessage.getContentType() == ContentType.WEB
                || shareMessage.getContentType() == ContentType.IMAGE
                || shareMessage.getContentType() == ContentType.TEXT)) {
            builder.addShareOut();
        }
        builder.addMultiSelect();
        final String[] items = builder.getItems();
        final Integer[] actionIds = builder.getActionIds();
        Integer[] icons = builder.getIcons();

        ListPopupManager.getInstance().show(context, v, chatListItem.getChatListView(), items, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinessReport.reportLongClick(16, actionIds[position]);
                new ChatItemActionBuilder().createAction(actionIds[position], context, chatListItem).onClick();
            }
        });
        // true is returned on every path, so the long press is always consumed.
        return true;
    }
}
