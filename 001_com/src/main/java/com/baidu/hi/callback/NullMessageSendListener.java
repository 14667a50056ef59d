/*
 * Runs the same upload-then-send flow as MessageSendListener, but onUploadError does nothing, so
 * upload failures never reach the UI. Sending is queued on TaskExecutor as a NullMessageSendTask,
 * which checks uploadStatus and then picks a send path by msgType.
 */
package com.baidu.hi.callback;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

/**
 * 图片上传后发送消息，失败时不通知界面
 */
public class NullMessageSendListener implements ImageUploadListener {

    /**
     * Upload errors are deliberately ignored; the message is not marked failed here.
     */
    @Override
    public void onUploadError(int errCode, String errMsg) {
    }

    @Override
    public void onUploadMessage(ChatMessage2 msgSend) {
        if (msgSend == null) {
            return;
        }

        // Null messages are dropped before queuing; otherwise the send runs on TaskExecutor rather
        // than inline.
        TaskExecutor.getInstance().execute(new NullMessageSendTask(msgSend));
    }

    /**
     * 消息发送回调
     */
    private class NullMessageSendTask implements Runnable {
        private final ChatMessage2 message;

        NullMessageSendTask(ChatMessage2 message) {
            this.message = message;
        }

        @Override
        public void run() {
            if (message == null) {
                return;
            }
            // 状态不为1时不发送，按失败处理
            if (message.uploadStatus != 1) {
                // Any uploadStatus other than 1, for example 0, leaves the message unsent and
                // marked failed.
                MessageManager.markSendFailed(message);
                return;
            }

            // Types 2 and 6 send getMediaContent with the stranger flag false, and type 7 uses
            // sendSimpleMessage with getContent. Every other type sends getContent, with the
            // stranger flag taken from isStrangeFriend, but only once the recipient is found.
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
                    // If FriendManager has no entry for toUid, the message is logged and marked
                    // failed instead of sent.
                    if (FriendManager.getInstance().getFriend(message.toUid) == null) {
                        LogUtil.e("UploadImageListener", "friend is null, lost messsage!  msgSend.msgType="
                                + message.msgType);
                        LogUtil.i("UplodaImageListener", " msgSend.to=" + message.toUid);
                        MessageManager.markSendFailed(message);
                        return;
                    }

                    MessageManager.getInstance().sendMessage(AccountManager.getInstance().getCurrentAccount(), message,
                            message.getContent(), message.msgType,
                            FriendManager.getInstance().isStrangeFriend(message.msgType, message.toUid), null);
                    break;
            }
        }
    }
}
