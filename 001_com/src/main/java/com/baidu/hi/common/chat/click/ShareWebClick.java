/*
 * Opens the link of a shared-web chat message, but only when the message holds a ShareMessage
 * whose content type is ContentType.WEB.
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

class ShareWebClick extends ChatClickListener {

    ShareWebClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        ShareMessage link = chatInformation.getShareMessage();
        if(link != null && link.getContentType() == ContentType.WEB){
            // The log entry joins the current chat id, the source id, the literal rcv and the URL
            // with '#'.
            AppStateUtil.logShareClick("" + MessageManager.getInstance().getCurrentChatId() + "#"
                    + link.getSourceId() + "#"
                    + "rcv#"
                    + link.getUrl());

            // Passes 0 and 7 in the positions where LinkListClick passes the opposite uid and the
            // message type, along with the share's title and app id.
            new ShareLinkOpener()
                    .handleEappUrl(context, 0L, 7, link.getUrl(),
                            link.getTitle(), link.getAppId());
        }
    }
}
