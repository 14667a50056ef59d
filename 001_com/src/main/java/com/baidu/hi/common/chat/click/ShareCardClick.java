/*
 * Opens a shared card when its chat message is tapped, recording the click through AppStateUtil
 * first.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.ShareCardOpener;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.utils.AppStateUtil;

class ShareCardClick extends ChatClickListener {

    ShareCardClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        // The share message is cast to ShareInfo. If it is null the tap does nothing and no click
        // is recorded.
        ShareInfo shareInfo = (ShareInfo) chatInformation.getShareMessage();
        if (shareInfo != null) {
            AppStateUtil.onShareCardClick();
            ShareCardOpener shareCardSender = new ShareCardOpener(context);
            shareCardSender.onVCardClick(shareInfo);
        }
    }
}
