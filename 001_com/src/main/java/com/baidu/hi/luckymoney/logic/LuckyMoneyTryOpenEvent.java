/*
 * Describes a request to open a lucky-money packet. It carries the sender's uid, Baidu id, display
 * name and header MD5 string, the chat type and id it came from, the packet id and type, a
 * message, a source, and a sender flag. The public no-arg constructor plus the setters build it,
 * and CREATOR rebuilds it from a Parcel. writeToParcel and readFromParcel must keep the same field
 * order, because Parcel reads are positional.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class LuckyMoneyTryOpenEvent extends LuckyMoneyEvent implements Parcelable {

    /**
     * Reference fields start as null and numeric fields as zero. Null strings are written and read
     * back as null.
     */
    private String baiduId;
    private String displayName;
    private long fromChatId;
    private int fromChatType;
    private long senderUid;
    private String headerMd5;
    private boolean isSender;
    private String moneyId;
    private int moneyType;
    private String message;
    private String source;

    public LuckyMoneyTryOpenEvent() {

    }

    /**
     * Package-private and used only by CREATOR, so outside code builds events through the no-arg
     * constructor.
     */
    LuckyMoneyTryOpenEvent(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<LuckyMoneyTryOpenEvent> CREATOR = new Creator<LuckyMoneyTryOpenEvent>() {
        @Override
        public LuckyMoneyTryOpenEvent createFromParcel(Parcel in) {
            return new LuckyMoneyTryOpenEvent(in);
        }

        @Override
        public LuckyMoneyTryOpenEvent[] newArray(int size) {
            return new LuckyMoneyTryOpenEvent[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. A mismatch in order or type corrupts every value read
     * after it.
     */
    private void readFromParcel(Parcel in) {
        // Of the state inherited from LuckyMoneyEvent, only responseCode is carried through the
        // parcel.
        responseCode = in.readInt();
        baiduId = in.readString();
        fromChatType = in.readInt();
        // fromChatType comes before fromChatId, the reverse of the declaration order. Both methods
        // follow this write order, not the declarations.
        fromChatId = in.readLong();
        senderUid = in.readLong();
        headerMd5 = in.readString();
        displayName = in.readString();
        isSender = in.readByte() != 0;
        moneyId = in.readString();
        moneyType = in.readInt();
        message = in.readString();
        source = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseCode);
        dest.writeString(baiduId);
        dest.writeInt(fromChatType);
        dest.writeLong(fromChatId);
        dest.writeLong(senderUid);
        dest.writeString(headerMd5);
        dest.writeString(displayName);
        // The flag is stored as one byte, 1 for true and 0 for false. Any non-zero byte reads back
        // as true.
        dest.writeByte((byte) (isSender ? 1 : 0));
        dest.writeString(moneyId);
        dest.writeInt(moneyType);
        dest.writeString(message);
        dest.writeString(source);
    }

    public String getBaiduId() {
        return baiduId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getFromChatId() {
        return fromChatId;
    }

    public int getFromChatType() {
        return fromChatType;
    }

    public String getHeaderMd5() {
        return headerMd5;
    }

    public String getMessage() {
        return message;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public String getSource() {
        return source;
    }

    public boolean isSender() {
        return isSender;
    }

    public void setBaiduId(String baiduId) {
        this.baiduId = baiduId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFromChatId(long fromChatId) {
        this.fromChatId = fromChatId;
    }

    public void setFromChatType(int fromChatType) {
        this.fromChatType = fromChatType;
    }

    public void setHeaderMd5(String headerMd5) {
        this.headerMd5 = headerMd5;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMoneyId(String moneyId) {
        this.moneyId = moneyId;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public void setSender(boolean sender) {
        isSender = sender;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
