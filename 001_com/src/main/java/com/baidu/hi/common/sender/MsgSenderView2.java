/*
 * Callbacks a chat screen supplies to the message sender: list updates for new and changed
 * messages, upload thumbnail and progress display, resetting the input and reply views, and the
 * hosting Activity.
 */
package com.baidu.hi.common.sender;

import android.app.Activity;

import com.baidu.hi.entity.ChatMessage2;

/**
 * 供MessageSender使用的view层接口
 */
public interface MsgSenderView2 {

    void dismissReplyMsgView();

    void insertItemIntoEnd(ChatMessage2 chatMessage);

    void updateMessageStatus(ChatMessage2 chatMessage);

    void uploadImageThumbnail(final String path, final String hashCode);

    void uploadImageProgress(int progress, final String pathHashCode);

    void clearEditText();

    Activity getActivity();
}
