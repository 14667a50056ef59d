/*
 * Parcelable value for one roamed message from a group speaker: sender name, content, and the two
 * ids used to find the message in its chat. It is sent inside Bundles as an ArrayList and rebuilt
 * through CREATOR.
 */
package com.baidu.hi.msgsearch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群聊发言人漫游消息实体
 *
 */
public class MemberRoamEntity implements Parcelable {

    private String senderName;
    private String content;
    private long baseMsgId; //消息baseMsgId
    private long msgId2; //消息msgId2

    public String getSenderName() {
        return senderName;
    }

    public MemberRoamEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (content, senderName,
     * msgId2, baseMsgId). Changing one side without the other would swap the strings or the two
     * ids.
     */
    MemberRoamEntity(Parcel in) {
        content = in.readString();
        senderName = in.readString();
        msgId2 = in.readLong();
        baseMsgId = in.readLong();
    }

    public String getContent() {
        return content;
    }

    public int describeContents() {
        return 0;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getBaseMsgId() {
        return baseMsgId;
    }

    public long getMsgId2() {
        return msgId2;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBaseMsgId(long baseMsgId) {
        this.baseMsgId = baseMsgId;
    }

    public void setMsgId2(long msgId2) {
        this.msgId2 = msgId2;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(senderName);
        dest.writeLong(msgId2);
        dest.writeLong(baseMsgId);
    }

    /**
     * Required by the Parcelable contract; getParcelableArrayList uses it to rebuild each entry
     * from the parcel.
     */
    public static final Creator<MemberRoamEntity> CREATOR = new Creator<MemberRoamEntity>() {

        public MemberRoamEntity createFromParcel(Parcel source) {
            return new MemberRoamEntity(source);
        }

        public MemberRoamEntity[] newArray(int size) {
            return new MemberRoamEntity[size];
        }

    };

}
