package com.baidu.hi.receipt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for unread receipt and @-mention counts, their id strings, a timestamp and a
 * message id. The parcel field order is the wire contract between writer and reader.
 */
public class MsgLocationInfo implements Parcelable {

    private int receiptUnreadCount;
    private int atUnreadCount;
    private String receiptUnreadIds;
    private String atUnreadIds;

    private long timestamp;

    private String msgId;

    /** The server ids and time of the conversation's last message. */
    private long sMsgId;
    private long sMsgTime;
    private long sMsgId2;

    public MsgLocationInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, two strings, a long,
     * a string, three longs. Reordering either side without the other shifts every later field.
     */
    protected MsgLocationInfo(Parcel in) {
        receiptUnreadCount = in.readInt();
        atUnreadCount = in.readInt();
        receiptUnreadIds = in.readString();
        atUnreadIds = in.readString();
        timestamp = in.readLong();
        msgId = in.readString();
        sMsgId = in.readLong();
        sMsgTime = in.readLong();
        sMsgId2 = in.readLong();
    }

    /**
     * Required by Parcelable; the framework finds this static field by name to rebuild instances.
     */
    public static final Creator<MsgLocationInfo> CREATOR = new Creator<MsgLocationInfo>() {
        @Override
        public MsgLocationInfo createFromParcel(Parcel in) {
            return new MsgLocationInfo(in);
        }

        @Override
        public MsgLocationInfo[] newArray(int size) {
            return new MsgLocationInfo[size];
        }
    };

    public String getMsgId() {
        return msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReceiptUnreadIds() {
        return receiptUnreadIds;
    }

    public String getAtUnreadIds() {
        return atUnreadIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setsMsgId(long sMsgId) {
        this.sMsgId = sMsgId;
    }

    public void setsMsgTime(long sMsgTime) {
        this.sMsgTime = sMsgTime;
    }

    public void setsMsgId2(long sMsgId2) {
        this.sMsgId2 = sMsgId2;
    }

    /** The server msgId2 of the conversation's last message. */
    public long getLastMsgId() {
        return sMsgId2;
    }

    public void setReceiptUnreadCount(int receiptUnreadCount) {
        this.receiptUnreadCount = receiptUnreadCount;
    }

    public void setAtUnreadCount(int atUnreadCount) {
        this.atUnreadCount = atUnreadCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setReceiptUnreadIds(String receiptUnreadIds) {
        this.receiptUnreadIds = receiptUnreadIds;
    }

    public void setAtUnreadIds(String atUnreadIds) {
        this.atUnreadIds = atUnreadIds;
    }

    /**
     * Leaves out timestamp and msgId, so two instances can print identically while differing in
     * those fields.
     */
    @Override
    public String toString() {
        return "MsgLocationInfo{" +
                "receiptUnreadCount=" + receiptUnreadCount +
                ", atUnreadCount=" + atUnreadCount +
                ", receiptUnreadIds='" + receiptUnreadIds + '\'' +
                ", atUnreadIds='" + atUnreadIds + '\'' +
                '}';
    }

    /**
     * Must mirror the Parcel constructor's read order; any field added here has to be read back at
     * the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(receiptUnreadCount);
        dest.writeInt(atUnreadCount);
        dest.writeString(receiptUnreadIds);
        dest.writeString(atUnreadIds);
        dest.writeLong(timestamp);
        dest.writeString(msgId);
        dest.writeLong(sMsgId);
        dest.writeLong(sMsgTime);
        dest.writeLong(sMsgId2);
    }
}
