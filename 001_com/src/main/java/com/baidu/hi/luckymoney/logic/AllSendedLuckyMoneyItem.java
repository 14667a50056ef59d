/*
 * Holds one entry of the list of red packets the user has sent, as carried by
 * AllLuckyMoneySendedEvent, and lets it move through an Android Parcel. The no-argument
 * constructor starts every number at zero and both strings empty, and setters fill the fields.
 * writeToParcel flattens all nine fields in a fixed order, and CREATOR rebuilds an item by reading
 * them back in that order through readFromParcel.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AllLuckyMoneySendedEvent列表中的每项的具体内容
 */
public class AllSendedLuckyMoneyItem implements Parcelable {

    private int chatType;
    private long chatId;
    private int fromChatType;
    private long fromChatId;
    private int type;
    private long timestamp;
    private String blessing;
    private String remark;
    private int openedNum;
    
    /**
     * createFromParcel and newArray, the methods Android calls, only delegate to createItem and
     * createArray. As a result, unparcelling always goes through the package-private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AllSendedLuckyMoneyItem> CREATOR = new Parcelable.Creator<AllSendedLuckyMoneyItem>() {
        public AllSendedLuckyMoneyItem createItem(Parcel in) {
            return new AllSendedLuckyMoneyItem(in);
        }

        @Override
        public AllSendedLuckyMoneyItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        public AllSendedLuckyMoneyItem[] createArray(int size) {
            return new AllSendedLuckyMoneyItem[size];
        }

        @Override
        public AllSendedLuckyMoneyItem[] newArray(int size) {
            return createArray(size);
        }
    };
    
    public AllSendedLuckyMoneyItem() {
        chatType = 0;
        chatId = 0;
        fromChatType = 0;
        fromChatId = 0;
        type = 0;
        timestamp = 0;
        blessing = "";
        remark = "";
        openedNum = 0;
    }
    
    AllSendedLuckyMoneyItem(Parcel parcel) {
        readFromParcel(parcel);
    }
    
    /**
     * Reads must line up with writeToParcel in type and order. For example, swapping the reads of
     * type and timestamp would read each from the other's position and misalign every field after
     * them.
     */
    private void readFromParcel(Parcel parcel) {
        chatType = parcel.readInt();
        chatId = parcel.readLong();
        fromChatType = parcel.readInt();
        fromChatId = parcel.readLong();
        type = parcel.readInt();
        timestamp = parcel.readLong();
        blessing = parcel.readString();
        remark = parcel.readString();
        openedNum = parcel.readInt();
    }
    
    public String getBlessing() {
        return blessing;
    }

    public String getRemark() {
        return remark;
    }

    public int getOpenedNum() {
        return openedNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setOpenedNum(int openedNum) {
        this.openedNum = openedNum;
    }

    public long getFromChatId() {
        return fromChatId;
    }

    public int getFromChatType() {
        return fromChatType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setBlessing(String blessing) {
        this.blessing = blessing;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setFromChatId(long fromChatId) {
        this.fromChatId = fromChatId;
    }

    public void setFromChatType(int fromChatType) {
        this.fromChatType = fromChatType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Defines the parcel layout that readFromParcel depends on. flags goes unused because only
     * ints, longs and strings are written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(chatType);
        parcel.writeLong(chatId);
        parcel.writeInt(fromChatType);
        parcel.writeLong(fromChatId);
        parcel.writeInt(type);
        parcel.writeLong(timestamp);
        parcel.writeString(blessing);
        parcel.writeString(remark);
        // openedNum is written last, so a new field goes after it here and after the openedNum
        // read in readFromParcel.
        parcel.writeInt(openedNum);
    }
}
