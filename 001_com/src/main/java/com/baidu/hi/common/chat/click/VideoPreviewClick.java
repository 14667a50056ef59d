/*
 * Opens the video preview screen for the clicked message. The message is handed over through the
 * static TransactionManager.chatInfo, which is set before the activity starts; the intent itself
 * carries only self=false.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.hi.activities.album.PreviewVideoDetails;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.video.download.TransactionManager;

class VideoPreviewClick extends ChatClickListener {

    VideoPreviewClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        TransactionManager.chatInfo = chatInformation;
        Intent intent = new Intent(context, PreviewVideoDetails.class);
        intent.putExtra("self", false);
        context.startActivity(intent);
    }
}
