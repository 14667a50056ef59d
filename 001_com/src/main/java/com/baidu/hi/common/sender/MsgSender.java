/*
 * Package-private, so only code in the sender package can use it; it groups chat selection,
 * sending, resending, batch sending, insertion, the image-upload callback and release.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.message.BaseMessage;

import java.util.List;

/**
 * Contract between the presenter and the shared sender; MsgSenderPresenterImpl holds
 * MsgSenderManager.getInstance() through it.
 */
interface MsgSender {
    void setChat(long id, int type);

    void sendMessage(BaseMessage message);

    void resendMessage(BaseMessage message);

    void sendMessageList(List<BaseMessage> messages);

    void insertMessage(BaseMessage message);

    void setCallback(ImageUploadCallback callback);

    void release();
}
