/*
 * Wires the two clickable parts of a video message. A tap on the thumbnail opens the preview
 * player when the video's transfer state allows it, and a tap on the status view cancels the
 * running transfer. Both listeners look up the transfer by message id and type through
 * TransactionManager.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.hi.activities.album.PreviewVideoDetails;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.VideoChatListItem;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;

/**
 * 视频消息
 */
public class VideoClick extends ChatClickBase {

    VideoClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void bind() {
        // bind does nothing for items that are not VideoChatListItem.
        if (!(listItem instanceof VideoChatListItem)) {
            return;
        }
        ((VideoChatListItem) listItem).getThumbView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransactionCluster mTask = TransactionManager.getInstance().getRunningTask(chatInformation.getMessageId(), chatInformation.getMsgType());

                // 无任务、下载任务处于状态3或1、或为类型0的任务时跳转到播放界面
                if (mTask == null || mTask.getType() == 1 && mTask.getState() == 3
                        || mTask.getType() == 1 && mTask.getState() == 1
                        || mTask.getType() == 0) {
                    goToPreview();
                }
            }
        });
        ((VideoChatListItem) listItem).getStatusView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap has no effect when no transfer is running for this message.
                TransactionCluster videoTask = TransactionManager.getInstance().getRunningTask(chatInformation.msgId, chatInformation.msgType);
                if (videoTask != null) {
                    videoTask.cancel();
                }
            }
        });
    }


    /**
     * 跳转到预览播放界面
     */
    private void goToPreview() {
        // The message reaches the preview screen through the static TransactionManager.chatInfo,
        // not the intent, so it is set before the activity starts. The only extra is "self" set to
        // true.
        TransactionManager.chatInfo = chatInformation;
        Intent intent = new Intent(context, PreviewVideoDetails.class);
        intent.putExtra("self", true);
        context.startActivity(intent);
    }
}
