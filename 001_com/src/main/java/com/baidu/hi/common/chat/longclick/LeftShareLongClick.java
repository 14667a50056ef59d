/*
 * Shows a menu for a received share message only while sharing is enabled on it. The menu starts
 * with favorite and adds forward when forwarding is allowed. It adds share-out for web, image or
 * text content when sharing out is allowed, and ends with delete and multi-select. Each pick is
 * reported under code 16 before its action runs.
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
 * 长按接收到的分享消息
 */
class LeftShareLongClick extends BaseLongClick {

    LeftShareLongClick(Context context, ChatItem chatItem) {
        super(context, chatItem);
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.i("LeftShareOnLongClick", "onLongClick::左侧分享消息");
        // With sharing disabled no menu appears, yet true is still returned, so the press is
        // consumed anyway.
        if (chatInformation.isShareEnabled()) {
            ChatMenuBuilder builder = new ChatMenuBuilder(context);
            builder.addFavorite();
            if (chatInformation.canForward()) {
                builder.addForward();
            }
            ShareMessage shareMessage = chatInformation.getShareMessage();
            // The null check on shareMessage comes first, so getContentType is never called on
            // null; any other content type gets no share-out entry.
            if (chatInformation.canShareOut() && shareMessage != null && (shareMessage.getContentType() == ContentType.WEB
                    || shareMessage.getContentType() == ContentType.IMAGE
                    || shareMessage.getContentType() == ContentType.TEXT)) {
                builder.addShareOut();
            }
            builder.addDelete().addMultiSelect();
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
        }
        return true;
    }
}
