/*
 * Opens a web link shared in a chat, after logging the click under a key built from the chat id,
 * the link and its title.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.ShareLinkOpener;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.AppStateUtil;

class WebShareClick extends ChatClickListener {

    WebShareClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        ShareMessage message = chatInformation.getShareMessage();
        // Shares that are missing, or whose content type is not WEB, are ignored.
        if (message == null || message.getContentType() != ContentType.WEB) {
            return;
        }
        // The leading empty string makes each + a string join. For example, chat 42 with url "u"
        // and title "T" gives "42#u#send#T".
        String statisticsKey = "" + MessageManager.getInstance().getCurrentChatId() +
                '#' + message.getUrl() +
                '#' + "send" +
                '#' + message.getTitle();
        AppStateUtil.onWebShareClick(statisticsKey);
        ShareLinkOpener forwarder = new ShareLinkOpener();
        // Passes the url, title and app id to ShareLinkOpener.handleEappUrl, together with the
        // fixed values 0L and 7.
        forwarder.handleEappUrl(context, 0L, 7, message.getUrl(),
                message.getTitle(), message.getAppId());
    }
}
