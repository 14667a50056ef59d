/*
 * Passes upload callbacks for one chat message onto that message. It sets the file status,
 * progress and sent status on the message's booth card, then pushes the change to the stored
 * message and the chat view. The message given to the constructor is shared by all four callbacks
 * and changed in place. Failure paths go through markFailed, and notifications to enterprise-cloud
 * listeners are keyed by the message's agent id or message key.
 */
package com.baidu.hi.eapp.status;

import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.RecentConversationLogic;
import com.baidu.hi.utils.LogUtil;

/**
 * 文件上传服务端返回
 */
public class StatusCallBackListener implements ProgressListener {

    private final ChatMessage2 appEntity;

    public StatusCallBackListener(ChatMessage2 appEntity) {
        this.appEntity = appEntity;
    }

    /**
     * Sets the card to FAILED and the sent status to 6, then saves the message, updates the chat
     * and refreshes the conversation in that order. Nothing happens when the message has no booth
     * card.
     */
    private void markFailed() {
        final BoothCard PostCard = appEntity.getBoothCard();
        if (PostCard != null) {
            PostCard.setFileStatus(FILE_STATUS.FAILED);
            appEntity.sentStatus = 6;
            MessageManager.updateMessageStatus(appEntity);
            FShareLogic.getInstance().updateChatInfoWithFile(appEntity, PostCard);
            RecentConversationLogic.getInstance().refreshConversation(appEntity.getChatId(), appEntity.msgType);
        }
    }

    /**
     * 服务端返回
     * @param code 返回的code码
     */
    @Override
    public void onServerError(int code) {
        // The message is marked failed for every code; the switch only decides whether a
        // user-facing message is also sent.
        markFailed();
        // Only 400, 401 and 403 send a message string, keyed by the agent id; a code such as 500
        // just leaves the message failed.
        switch (code) {
            case 403:
                EnterpriseCloudLogic.getInstance().notifyMessage(
                        String.valueOf(appEntity.eappAgentId), code, R.string.not_use_app);
                break;
            case 400:
                EnterpriseCloudLogic.getInstance().notifyMessage(
                        String.valueOf(appEntity.eappAgentId), code, R.string.app_not_support);
                break;
            case 401:
                EnterpriseCloudLogic.getInstance().notifyMessage(
                        String.valueOf(appEntity.eappAgentId), code, R.string.not_in_corp);
                break;
            default:
                break;
        }
    }

    /**
     * 当前进度回调
     * @param status 状态
     * @param successful 成功的数量
     * @param processing 正在数量
     */
    @Override
    public void onProgress(int status, int successful, int processing) {
        final BoothCard PostCard = appEntity.getBoothCard();
        if (PostCard != null) {
            PostCard.setFileStatus(FILE_STATUS.PROCESSING);
            appEntity.sentStatus = 5;
            // A status of 0 or less keeps the card's earlier progress, though the card is still
            // set to PROCESSING and sent status 5.
            if (status > 0) {
                PostCard.setProgress(status);
            }
            FShareLogic.getInstance().updateChatInfoWithFile(appEntity, PostCard);
            // Progress goes out keyed by the message key, while the other notifications in this
            // class use the agent id.
            EnterpriseCloudLogic.getInstance().notifyProgress(String.valueOf(appEntity.getMsgKey()), status, successful, processing);
        }
    }

    /**
     * 上传失败
     */
    @Override
    public void onFail() {
        markFailed();
        // Runs even when markFailed did nothing because the message has no booth card, so
        // listeners still get the message entity.
        EnterpriseCloudLogic.getInstance().notifyEappEntity(String.valueOf(appEntity.eappAgentId), appEntity);
    }

    /**
     * 接近99%的回调
     */
    @Override
    public void onNearlyDone() {
        final BoothCard PostCard = appEntity.getBoothCard();
        if (PostCard != null) {
            LogUtil.D("StatusCallBackListener", "--boothCard--" + PostCard);
            PostCard.setFileStatus(FILE_STATUS.PROCESSING);
            appEntity.sentStatus = 5;
            //置为99%
            PostCard.setProgress(99);
            FShareLogic.getInstance().updateChatInfoWithFile(appEntity, PostCard);
            // Progress is pinned at 99 rather than 100, while listeners get both the agent id and
            // the message key.
            EnterpriseCloudLogic.getInstance().notifyUploadDone(String.valueOf(appEntity.eappAgentId), String.valueOf(appEntity.getMsgKey()));
            RecentConversationLogic.getInstance().refreshConversation(appEntity.getChatId(), appEntity.msgType);
        }
    }
}
