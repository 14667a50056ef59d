/*
 * Sends a chat message once its image upload has finished, and reports upload failures to the UI
 * through UIEvent. onUploadMessage drops null messages and queues a MessageSendTask on
 * TaskExecutor. That task marks the message failed unless uploadStatus is 1, then picks a send
 * path by msgType. Every path that does not send ends in MessageManager.markSendFailed, apart from
 * the null checks.
 */
package com.baidu.hi.callback;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

/**
 * 图片上传后发送消息
 */
public class MessageSendListener implements ImageUploadListener {

    /**
     * 是否启用
     */
    private final boolean enabled = false;

    public MessageSendListener() {
    }

    /**
     * 上传失败时通知界面
     */
    @Override
    public void onUploadError(int errCode, String errMsg) {
        // Passes the error text and code to the UI as event 12350; no other failure handling
        // happens here.
        UIEvent.getInstance().sendEvent(12350, errMsg, errCode);
    }

    @Override
    public void onUploadMessage(ChatMessage2 msgSend) {
        if (msgSend == null) {
            return;
        }

        // The send runs as a task on TaskExecutor, not inline on the thread that reported the
        // upload.
        TaskExecutor.getInstance().execute(new MessageSendTask(msgSend));
    }

    /**
     * 消息发送回调
     */
    private class MessageSendTask implements Runnable {
        private final ChatMessage2 message;

        MessageSendTask(ChatMessage2 message) {
            this.message = message;
        }

        @Override
        public void run() {
            // A null message returns without being marked failed.
            if (message == null) {
                return;
            }
            // 状态不为1时不发送，按失败处理
            if (message.uploadStatus != 1) {
                // Example: uploadStatus 0 or 2 leaves the message unsent and marks it failed.
                MessageManager.markSendFailed(message);
                return;
            }

            // Types 2 and 6 send the media content without the stranger-chat flag; type 7 uses
            // the simple send path; all other types need a known recipient.
            switch (message.msgType) {
                case 2:
                case 6:
                    MessageManager.getInstance().sendMessage(AccountManager.getInstance().getCurrentAccount(), message,
                            message.getMediaContent(), message.msgType, false, null);
                    break;
                case 7:
                    MessageManager.getInstance().sendSimpleMessage(AccountManager.getInstance().getCurrentAccount(),
                            message, message.getContent());
                    break;
                default:
                    // An unknown recipient cannot be sent to, so the message is logged and marked
                    // failed rather than dropped silently.
                    if (FriendManager.getInstance().getFriend(message.toUid) == null) {
                        LogUtil.e("UploadImageListener", "friend is null, lost messsage!  msgSend.msgType="
                                + message.msgType);
                        LogUtil.i("UplodaImageListener", " msgSend.to=" + message.toUid);
                        MessageManager.markSendFailed(message);
                        return;
                    }

                    // A chat with someone not validated as a friend goes out as a temporary message (tmsg).
                    MessageManager.getInstance().sendMessage(AccountManager.getInstance().getCurrentAccount(), message,
                            message.getContent(), message.msgType,
                            FriendManager.getInstance().isStrangeFriend(message.msgType, message.toUid), null);
                    break;
            }
        }
    }
}
