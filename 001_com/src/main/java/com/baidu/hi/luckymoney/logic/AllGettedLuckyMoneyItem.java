/*
 * Holds one entry of the list of red packets the user has opened, as carried by
 * AllLuckyMoneyGettedEvent, and lets it travel through an Android Parcel. A new item from the
 * no-argument constructor has zero numbers, false and empty strings, and setters fill it in.
 * writeToParcel flattens all eleven fields in a fixed order, and CREATOR rebuilds an item by
 * reading them back in that same order through readFromParcel.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AllLuckyMoneyGettedEvent列表中的每项的具体内容
 */
public class AllGettedLuckyMoneyItem implements Parcelable {

    private long uid;
    private String headerMd5;
    private String displayName;
    private int chatType;
    private long chatId;
    private int fromChatType;
    private long fromChatId;
    private boolean isSender;
    private long timestamp;
    private String moneyId;
    private String extraInfo;
    
    /**
     * Android finds this public static field by name when unparcelling. createFromParcel and
     * newArray only delegate to the helper methods, so every item read from a parcel is built by
     * the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<AllGettedLuckyMoneyItem> CREATOR = new Parcelable.Creator<AllGettedLuckyMoneyItem>() {
        public AllGettedLuckyMoneyItem createItem(Parcel in) {
            return new AllGettedLuckyMoneyItem(in);
        }

        @Override
        public AllGettedLuckyMoneyItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        public AllGettedLuckyMoneyItem[] createArray(int size) {
            return new AllGettedLuckyMoneyItem[size];
        }

        @Override
        public AllGettedLuckyMoneyItem[] newArray(int size) {
            return createArray(size);
        }
    };
    
    /**
     * Strings start empty rather than null, so getters on an item that was never filled return
     * empty text.
     */
    public AllGettedLuckyMoneyItem() {
        uid = 0;
        headerMd5 = "";
        displayName = "";
        chatType = 0;
        chatId = 0;
        fromChatType = 0;
        fromChatId = 0;
        isSender = false;
        timestamp = 0;
        moneyId = "";
        extraInfo = "";
    }

    AllGettedLuckyMoneyItem(Parcel parcel) {
        readFromParcel(parcel);
    }
    
    /**
     * Must read exactly what writeToParcel wrote, in the same types and order. A parcel stores no
     * field names, so reordering or adding a field on one side only makes every later field read
     * from the wrong position.
     */
    private void readFromParcel(Parcel parcel) {
        uid = parcel.readLong();
        headerMd5 = parcel.readString();
        displayName = parcel.readString();
        chatType = parcel.readInt();
        chatId = parcel.readLong();
        fromChatType = parcel.readInt();
        fromChatId = parcel.readLong();
        // The byte written as 1 or 0 is turned back into a boolean, and any nonzero byte counts as
        // true.
        isSender = parcel.readByte() != 0;
        timestamp = parcel.readLong();
        moneyId = parcel.readString();
        extraInfo = parcel.readString();
    }
    
    public String getExtraInfo() {
        return extraInfo;
    }
    
    @Override
    public int describeContents() {
        return 0;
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

    public String getMoneyId() {
        return moneyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSender() {
        return isSender;
    }
    
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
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

    public void setMoneyId(String moneyId) {
        this.moneyId = moneyId;
    }

    public void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * This order is the parcel layout that readFromParcel relies on. flags is not needed because
     * only primitives and strings are written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(uid);
        parcel.writeString(headerMd5);
        parcel.writeString(displayName);
        parcel.writeInt(chatType);
        parcel.writeLong(chatId);
        parcel.writeInt(fromChatType);
        parcel.writeLong(fromChatId);
        parcel.writeByte( isSender ? (byte) 1 : (byte) 0);
        parcel.writeLong(timestamp);
        parcel.writeString(moneyId);
        parcel.writeString(extraInfo);
    }
}
