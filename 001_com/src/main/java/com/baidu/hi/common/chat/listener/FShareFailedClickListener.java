/*
 * Gives feedback when a file-share message is clicked. If the message has no file transfer, a
 * generic open-failure toast is shown. If the transfer's status is FAILED, a toast names the app
 * from the transfer's agent id. Any other status does nothing.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

/**
 * FShare文件点击监听器，处理文件无效或发送失败的提示
 */
class FShareFailedClickListener extends BaseChatClickListener {

    public FShareFailedClickListener(final Context context, final ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(final View view) {
        // Returns early so the status check below never dereferences a missing transfer.
        if (chatInformation.getFileTransfer() == null) {
            ToastUtil.showToast(R.string.fshare_detail_open_fail);
            LogUtil.e("ChatListBoothCardDisplayListener",
                    "ChatListViewAdpater::initFShareListener::ChatListItem::onClick::fSharefile == null");
            return;
        }

        // Only the FAILED status produces a message; the lookup through SdUrlManager happens only
        // in this branch.
        if (chatInformation.getFileTransfer().getFileStatus() == FILE_STATUS.FAILED) {
            SdUrlManager sdUrlManager = SdUrlManager.getInstance();
            String erroCode = sdUrlManager.getEappNameById(chatInformation.getFileTransfer().getAgentId());
            String shareTips = context.getString(R.string.send_failed_repeat);
            // The send_failed_repeat string is used as a format pattern, and the name of the app
            // the transfer went to (its agent id) is filled into it.
            String msg = String.format(shareTips, erroCode);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
