/*
 * Opens a shared file from a chat message when it is already downloaded; otherwise it hands the
 * file and message to FShareActivity through that activity's static fields and starts it.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;
import android.content.Intent;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.view.FShareActivity;
import com.baidu.hi.widget.ChatListView;

public class FileShareClickListener implements ClickAction {
    private final FShareFile fShareFile;
    private final ChatMessage2 chatInformation;
    private final Context context;
    private final ChatListView chatListView;

    public FileShareClickListener(Context context, ChatMessage2 chatInformation, ChatListView chatListView) {
        this.chatInformation = chatInformation;
        fShareFile = chatInformation.getFShareFile();
        this.context = context;
        this.chatListView = chatListView;
    }

    @Override
    public void onClick() {
        if (FShareLogic.getInstance().isFileDownloaded(fShareFile)) {
            FShareLogic.getInstance().openFile(context, fShareFile, chatInformation);
        } else {
            //完成态下载的文件被重新删除
            if (fShareFile != null && fShareFile.fileStatus == FILE_STATUS.FINISHED) {
                fShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
                fShareFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
            }
            // These static fields are set before startActivity so the activity can read them; when
            // chatListView is null, the callback keeps whatever value it held before.
            FShareActivity.chatInformation = chatInformation;
            if (chatListView != null) {
                FShareActivity.fileRetrieveCallback = chatListView.getListAdapter();
            }
            Intent intent = new Intent();
            intent.setClass(context, FShareActivity.class);
            FShareActivity.setFShareFile(fShareFile);
            context.startActivity(intent);
        }
    }

}
