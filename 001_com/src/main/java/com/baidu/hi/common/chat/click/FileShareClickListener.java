/*
 * Opens a shared file from a chat message. A file that is already downloaded is opened directly
 * through FShareLogic. Otherwise, the file, the message and an optional retrieve callback are
 * handed to FShareActivity through its static fields, and then the activity is started. The
 * listener can be built from a list row or, through the public constructor, from a bare
 * ChatMessage2.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.view.FShareActivity;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

public class FileShareClickListener extends ChatClickListener {
    FileShareClickListener(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    /**
     * Passes a null row to the parent and sets chatInformation directly, so onClick skips the
     * retrieve-callback step.
     */
    public FileShareClickListener(Context context, ChatMessage2 chatInformation) {
        super(context, null);
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick(View view) {
        final FShareFile fSharefile = chatInformation.getFShareFile();

        if (fSharefile != null) {
            /**
             * 1)如果文件已下载，则通过系统打开文件
             * 2)如果文件未下载，则通过activity展示文件的下载／打开控件
             * */
            if (FShareLogic.getInstance().isFileDownloaded(fSharefile)) {
                FShareLogic.getInstance().openFile(context, fSharefile, chatInformation);
            } else {
                // A FINISHED status for a file that is not on disk is reset to NOT_EXISTED with a
                // DOWNLOAD load type, so the activity sees it as not yet downloaded.
                if (fSharefile.fileStatus == FILE_STATUS.FINISHED) {
                    fSharefile.fileStatus = FILE_STATUS.NOT_EXISTED;
                    fSharefile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
                }
                // The message, callback and file go to FShareActivity through static fields rather
                // than intent extras, so they are assigned before startActivity.
                com.baidu.hi.file.view.FShareActivity.chatInformation = chatInformation;
                if (listItem != null) {
                    // The callback is the row's list adapter, which requires the row's chat list
                    // view to be available.
                    com.baidu.hi.file.view.FShareActivity.fileRetrieveCallback = listItem.getChatListView().getListAdapter();
                }
                Intent intent = new Intent();
                intent.setClass(context, FShareActivity.class);
                com.baidu.hi.file.view.FShareActivity.setFShareFile(fSharefile);
                this.context.startActivity(intent);

                //群聊上报
                if (chatInformation.isGroupMessage()) {
                    BusinessReport.report(chatInformation, -1);
                }
            }
        } else {
            // A message without a shared file shows an open-failure toast and logs an error
            // instead of opening anything.
            ToastUtil.showToast(R.string.fshare_detail_open_fail);
            LogUtil.e("LeftFShareMessageOnClick", "ChatListViewAdpater::initFShareListener::ChatListItem::onClick::fSharefile == null");
        }
    }
}
