package com.baidu.hi.receipt;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.utils.LogUtil;

import java.io.Serializable;

/**
 * Event describing a read receipt for one message: who sent it, who read it, which chat it belongs
 * to, and the remaining unread count.
 */
public class MsgReceiptReadNotify extends com.baidu.hi.BaseEvent implements Serializable {

    private static final String TAG = "MsgReceiptReadNotify";

    public long msgKeyOne;
    private long sender;
    private long reader;
    private long chatId;      //会话id
    private int chatType;
    private long msgId2;
    private long sBaseMsgId;
    private int unReadCount;
    private long time;
    private String json;

    private boolean isTheReader;


    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    /**
     * Builds the JSON text from the current fields on every call and ignores the stored json
     * field, which only toString prints. Numbers are written unquoted; msgKeyOne and isTheReader
     * are omitted.
     */
    public String getJson() {
        String jsonString = "{\"sender\":" + sender +
                ", \"reader\":" + reader +
                ", \"chatId\":" + chatId +
                ", \"chatType\":" + chatType +
                ", \"msgId2\":" + msgId2 +
                ", \"sBaseMsgId\":" + sBaseMsgId +
                ", \"unReadCount\":" + unReadCount +
                ", \"time\":" + time +
                '}';
        // Logs the built string on every call, so hot paths calling getJson also produce log
        // output.
        LogUtil.I(TAG, "RECEIPT::getJson:: json-> " + jsonString);
        return jsonString;
    }

    public long getMsgId2() {
        return msgId2;
    }

    public long getReader() {
        return reader;
    }

    public long getSender() {
        return sender;
    }

    public long getTime() {
        return time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public long getsBaseMsgId() {
        return sBaseMsgId;
    }

    public boolean isTheReader() {
        return isTheReader;
    }

    /**
     * True only when sender equals the current account's imid at the time of the call, so the
     * answer can change after an account switch.
     */
    public boolean isTheSender() {
        if (this.sender == AccountManager2.getInstance().getCurrentImid())
            return true;
        else
            return false;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setMsgId2(long msgId2) {
        this.msgId2 = msgId2;
    }

    public void setReader(long reader) {
        this.reader = reader;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    /**
     * isTheReader is a flag set from outside; nothing here compares reader with the current
     * account.
     */
    public void setTheReader(boolean theReader) {
        isTheReader = theReader;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setsBaseMsgId(long sBaseMsgId) {
        this.sBaseMsgId = sBaseMsgId;
    }

    @Override
    public String toString() {
        return "MsgReceiptReadNotify{" +
                "msgKeyOne=" + msgKeyOne +
                ", sender=" + sender +
                ", reader=" + reader +
                ", chatId=" + chatId +
                ", chatType=" + chatType +
                ", msgId2=" + msgId2 +
                ", sBaseMsgId=" + sBaseMsgId +
                ", unReadCount=" + unReadCount +
                ", time=" + time +
                ", json='" + json + '\'' +
                ", isTheReader=" + isTheReader +
                '}';
    }
}
