/*
 * Abstract base for an outgoing chat message. It holds the sender, receiver, chat type and send
 * options. Subclasses turn these into a stored MessageChat through buildMessage, and into a
 * conversation ChatMessage2 through buildChatInformation. fillMessageInfo then stamps the
 * MessageChat with the local date, the server time and the session and message ids from
 * MessageLogic. The mark*Start and mark*End pairs record wait, upload and send durations in
 * wall-clock milliseconds. Messages order themselves by the order key of their attached
 * ChatMessage2.
 */
package com.baidu.hi.common.message;

import android.support.annotation.NonNull;

import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.message.MessageStamp;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.utils.ToastUtil;

/**
 * 消息基类
 */
public abstract class BaseMessage implements Comparable {
    // Time sequence
    private long waitStartTime;
    /**
     * Each duration is the end time minus the matching start time. It stays 0 until its mark*End
     * method runs. If mark*End runs without mark*Start, the start is still 0, so the duration
     * equals the raw current time.
     */
    private long waitDuration;
    private long sendStartTime;
    private long sendDuration;
    private long uploadStartTime;
    private long uploadDuration;
    /**
     * Starts at 1; MsgSenderManager.resendMessage sets it to 2 before it posts a retry.
     */
    private int status = 1;
    /**
     * sender id.
     */
    private long senderId;
    /**
     * receiver id.
     */
    private long receiverId;
    /**
     * 聊天消息类型.
     */
    private int chatType;
    /**
     * 是否需要回执
     */
    private boolean isReceipt;
    /**
     * 文件类消息是否等待BOS上传完成.
     */
    private boolean needWaitingFileTransfer;

    /**
     * 是否自动发送.
     */
    private boolean autoSend;
    /**
     * 封装消息
     */
    private MessageChat messageChat;
    /**
     * 封装消息会话.
     */
    private ChatMessage2 chatInformation;
    /**
     * 群消息验证信息
     */
    private VerifyResponse verifyResponse;

    /**
     * 获取消息扩展字段内容
     * @return long
     */
    long getReceiptFlag() {
        // Returns 2 when a receipt is requested and 0 otherwise.
        if (isReceipt()) {
            return 2L;
        }
        return 0L;
    }

    /**
     * 获取消息的tag
     * @return int
     */
    int getMsgFlag() {
        // Returns 0 here. It is package-private and not final, so subclasses in this package may
        // override it.
        return 0;
    }

    /**
     * 填充消息对象
     * @param pMs ChatMessage2
     * @param mc MessageChat
     * @return MessageChat
     */
    public MessageChat fillMessageInfo(final ChatMessage2 pMs, final MessageChat mc) {
        // Local time is used only for the display date. Server time drives the ordering key, the
        // server-time text and the id stamp.
        final long now = TimeUtil.currentTime();
        final long serverTime = ServerTimeManager.getInstance().getServerTime();
        // The stamp is created from the same server time read above, so the ids and the
        // server-time fields all come from one reading.
        final MessageStamp stamp = MessageLogic.getInstance().createMsg(serverTime);
        //组装消息
        if (needWaitingFileTransfer) {
            // The sent status is 5 when the message must wait for the file upload and 4 otherwise.
            // Any earlier status on mc is overwritten.
            mc.setSentStatus(5);
        } else {
            mc.setSentStatus(4);
        }
        // messageFlag is taken from pMs before hasReceiptFlag is checked. replyId is copied only
        // when mc reports a receipt flag at that point.
        mc.messageFlag = pMs.messageFlag;
        if (mc.hasReceiptFlag()) {
            mc.replyId = pMs.replyId;
        }
        mc.setDateTime(TimeUtil.format(now, "yyyy-MM-dd HH:mm:ss"));
        //设定服务器端时间戳
        mc.setServerTimeText(serverTime + "");
        // Server time shifted left by 20 bits, so the low 20 bits are zero; for example 1000
        // becomes 1,048,576,000. The result stays positive only while serverTime is below 2^43.
        mc.setMsgKeyOne(serverTime << 20);
        mc.setBaseMessageId(stamp.getSessionId());
        mc.setMessageId(stamp.getMessageId());
        return mc;
    }

    public void setVerifyResponse(VerifyResponse pVerifyResponse) {
        this.verifyResponse = pVerifyResponse;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(long pReceiverId) {
        this.receiverId = pReceiverId;
    }

    public void setNeedWaitingFileTransfer(boolean value) {
        needWaitingFileTransfer = value;
    }

    public void setAutoSend(boolean pAutoSend) {
        this.autoSend = pAutoSend;
    }

    public void setReceipt(boolean isReceipt) {
        this.isReceipt = isReceipt;
    }

    /**
     * 由应用层message数据创建ChatMessage2对象
     * @param mc MessageChat
     * @param localId long
     * @return ChatMessage2
     */
    public abstract ChatMessage2 buildChatInformation(final MessageChat mc, final long localId);

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessageChat(MessageChat pMessageChat) {
        messageChat = pMessageChat;
    }

    @Override
    public int compareTo(@NonNull Object pMessage) {
        // The cast is unchecked, so comparing with an object that is not a BaseMessage throws
        // ClassCastException.
        return compareChatInformation((BaseMessage) pMessage);
    }

    public ChatMessage2 getChatInformation() {
        return chatInformation;
    }

    public int getChatType() {
        return chatType;
    }

    public int compareChatInformation(@NonNull final BaseMessage pMessage) {
        // A message without a conversation object compares equal to any other message, so it has
        // no defined place in a sort.
        if (getChatInformation() == null || pMessage.getChatInformation() == null) {
            return 0;
        } else {
            // Ordering follows the ChatMessage2 order keys, compared by ToastUtil.compare.
            return ToastUtil.compare(getChatInformation().getOrderKey(), pMessage.getChatInformation().getOrderKey());
        }
    }

    public void markSendStart() {
        // Wall-clock milliseconds. markSendEnd must run on the same object afterwards for
        // sendDuration to mean anything.
        this.sendStartTime = System.currentTimeMillis();
    }

    public void markSendEnd() {
        final long endTime = System.currentTimeMillis();
        this.sendDuration = endTime - sendStartTime;
    }

    public long getUploadDuration() {
        return uploadDuration;
    }

    public long getWaitDuration() {
        return waitDuration;
    }

    public long getSendDuration() {
        return sendDuration;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 创建数据库存储的消息
     * @return MessageChat
     */
    public abstract MessageChat buildMessage();

    /**
     * 当前消息是否支持发送离线消息
     * @return true 支持发送离线消息
     */
    public boolean isOfflineSupported() {
        // Offline sending is refused outright for chat types 7, 6 and 2. For any other type
        // ContactManager decides from the type and receiver id, and because && short-circuits it
        // is never asked about the excluded types.
        if (chatType != 7
                && chatType != 6
                && chatType != 2
                && ContactManager.getInstance().canSendOffline(getChatType(), getReceiverId())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNeedWaitingFileTransfer() {
        return needWaitingFileTransfer;
    }

    public boolean isAutoSend() {
        return autoSend;
    }

    boolean isReceipt() {
        return isReceipt;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public MessageChat getMessageChat() {
        return messageChat;
    }

    public VerifyResponse getVerifyResponse() {
        return verifyResponse;
    }

    public void markUploadStart() {
        this.uploadStartTime = System.currentTimeMillis();
    }

    public void markUploadEnd() {
        final long endTime = System.currentTimeMillis();
        this.uploadDuration = endTime - uploadStartTime;
    }


    public void markWaitStart() {
        this.waitStartTime = System.currentTimeMillis();
    }

    public void markWaitEnd() {
        final long endTime = System.currentTimeMillis();
        this.waitDuration = endTime - waitStartTime;
    }

    public void setChatInformation(ChatMessage2 pChatInformation) {
        this.chatInformation = pChatInformation;
    }

    public void setChatType(int pChatType) {
        this.chatType = pChatType;
    }

    @Override
    public String toString() {
        // Timing, status and the attached message objects are left out of this text.
        return "BaseMessage{"
                + "senderId=" + senderId
                + ", receiverId=" + receiverId
                + ", chatType=" + chatType
                + ", isReceipt=" + isReceipt
                + ", isNeedWaitingFileTransfer=" + needWaitingFileTransfer
                + '}';
    }
}
