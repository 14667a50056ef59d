/*
 * Shares an image or a video from a chat message through ShareUtils.openHiApp. It passes the file
 * id and a chat id worked out from the message. Other message kinds are ignored.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.ShareUtils;

public class ShareMediaClick implements ClickAction {
    private final Context context;
    private final ChatMessage2 chatInformation;

    public ShareMediaClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    /**
     * The chat id is the group id for group chats. Otherwise it is the opposite uid when isPaId is
     * set, or the current user's uid when it is not. The last openHiApp argument is the opposite
     * uid only for group videos and null in every other case. For example, a video in group 7 from
     * uid 5 gives chat id 7 and the extra argument 5.
     */
    private void shareMedia(String fileId, long oppositeUid,
                            boolean isVideo, boolean isPaId, boolean isGroup, long groupId) {

        String chatId;
        if (!isGroup) {
            if (isPaId) {
                chatId = "" + oppositeUid;
            } else {
                chatId = "" + AccountManager.getInstance().getCurrentUid();
            }
        } else {
            chatId = "" + groupId;
        }

        ShareUtils.openHiApp(context, fileId, chatId, (isVideo && isGroup) ? "" + oppositeUid : null);
    }

    @Override
    public void onClick() {
        if (chatInformation.isImage()) {
            //图片
            shareMedia(chatInformation.getFShareFile().fileId,
                    chatInformation.oppositeUid,
                    false, chatInformation.isPublicAccount(),
                    chatInformation.isGroupChat(), chatInformation.getGroupId());
        } else if (chatInformation.isVideo()) {
            //视频
            if (chatInformation.getMsgType() == 45
                    || chatInformation.msgSubType == 44) {
                shareMedia(chatInformation.getVideoEntity().fid, chatInformation.oppositeUid, true,
                        true,
                        chatInformation.isGroupChat(), chatInformation.getGroupId());
            } else {
                shareMedia(chatInformation.getVideoEntity().fid, chatInformation.oppositeUid, true,
                        false,
                        chatInformation.isGroupChat(), chatInformation.getGroupId());
            }
        }
    }
}
