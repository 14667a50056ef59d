/*
 * Holds one system message from the roster or a group, such as a request sent from one account to
 * another, with its ids, names, times, status and display text. fastjson fills most fields from
 * the JSON keys named in the @JSONField annotations. The object can also travel through an Android
 * Parcel: the Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * compareTo orders messages by the numeric value of their msgTime strings.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.utils.MiscUtils;

/**
 * 花名册/群 --> 系统消息的bean
 */
public class SysMessage extends BaseEntity implements Parcelable, Comparable<SysMessage> {

    /**
     * Prefix that toString puts in front of the base class's string.
     */
    private final static String TAG = "SysMessage";
    /**
     * 请求类型
     */
    @JSONField(name = "reqtype")
    private int reqType;
    /**
     * 消息 id 标志
     */
    @JSONField(name = "vid")
    private long id;
    /**
     * 请求人 account
     */
    @JSONField(name = "from")
    private String fromAccount;
    /**
     * 被请求人 account
     */
    @JSONField(name = "to")
    private String toAccount;
    private String finisher;
    /**
     * 是否自动通过
     */
    @JSONField(name = "autovalidate")
    private int autoValidate;
    /**
     * 该请求的接受状态
     */
    private int status;
    /**
     * 是否双向好友
     */
    @JSONField(name = "is_bifriends")
    private int isBiFriends;
    /**
     * 创建时间
     */
    @JSONField(name = "createtime")
    private long createTime;
    /**
     * 完成时间
     */
    @JSONField(name = "finishtime")
    private long finishTime;
    /**
     * 包含的消息ID
     */
    @JSONField(name = "seqid")
    private int seqId;
    /**
     * 基础消息节点号
     */
    @JSONField(name = "basemsgid")
    private long baseMsgId;
    /**
     * 具体的包含消息文本
     */
    private String message;
    /**
     * 请求人的 uid
     */
    @JSONField(name = "fromuid")
    private long fromUid;
    /**
     * 请求人的姓名
     */
    @JSONField(name = "fromname")
    private String fromName;
    /**
     * 被请求人的 uid
     */
    @JSONField(name = "touid")
    private long toUid;
    /**
     * 被请求人的姓名
     */
    @JSONField(name = "toname")
    private String toName;
    /**
     * 处理人的 uid
     */
    @JSONField(name = "finisheruid")
    private long finisherUid;
    /**
     * 处理人的名字
     */
    @JSONField(name = "finishername")
    private String finisherName;
    /**
     * 图片类型
     */
    @JSONField(name = "pictype")
    private int picType;
    /**
     * 图片链接
     */
    @JSONField(name = "picurl")
    private String picture;
    /**
     * 时间戳，用于排序
     */
    private String msgTime;
    // 显示类型
    private int displayType = -1;
    /**
     * 显示文字
     */
    private String displayMsg;

    /**
     * 验证类型
     */
    private int verType;

    /**
     * Leaves every field at its Java default, except displayType, which starts at -1, for code
     * that fills the message through setters or JSON.
     */
    public SysMessage() {
    }

    /**
     * Rebuilds a message from a Parcel. The reads must keep the same order and types as the writes
     * in writeToParcel, from verType first to displayMsg last, or every later field is read from
     * the wrong bytes. A new field has to be added at the same position in both methods.
     */
    protected SysMessage(Parcel in) {
        verType = in.readInt();
        id = in.readLong();
        reqType = in.readInt();
        fromAccount = in.readString();
        toAccount = in.readString();
        finisher = in.readString();
        seqId = in.readInt();
        autoValidate = in.readInt();
        isBiFriends = in.readInt();
        status = in.readInt();
        createTime = in.readLong();
        finishTime = in.readLong();
        baseMsgId = in.readLong();
        message = in.readString();
        fromUid = in.readLong();
        fromName = in.readString();
        toUid = in.readLong();
        toName = in.readString();
        finisherUid = in.readLong();
        finisherName = in.readString();
        picType = in.readInt();
        picture = in.readString();
        msgTime = in.readString();
        // Replaces the -1 default with the value that was written, so an unset displayType arrives
        // as -1 on the other side.
        displayType = in.readInt();
        displayMsg = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel a message and to build arrays
     * of them.
     */
    public static final Creator<SysMessage> CREATOR = new Creator<SysMessage>() {
        @Override
        public SysMessage createFromParcel(Parcel in) {
            return new SysMessage(in);
        }

        @Override
        public SysMessage[] newArray(int size) {
            return new SysMessage[size];
        }
    };

    public int getAutoValidate() {
        return autoValidate;
    }

    public long getBaseMsgId() {
        return baseMsgId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public int getDisplayType() {
        return displayType;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public String getFinisher() {
        return finisher;
    }

    public String getFinisherName() {
        return finisherName;
    }

    public long getFinisherUid() {
        return finisherUid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromName() {
        return fromName;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getId() {
        return id;
    }

    public int getIsBiFriends() {
        return isBiFriends;
    }

    public String getMessage() {
        return message;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public int getPicType() {
        return picType;
    }

    public String getPicture() {
        return picture;
    }

    public int getReqType() {
        return reqType;
    }

    public int getSeqId() {
        return seqId;
    }

    public int getStatus() {
        return status;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getToName() {
        return toName;
    }

    public long getToUid() {
        return toUid;
    }

    public int getVerType() {
        return verType;
    }

    public void setAutoValidate(int autoValidate) {
        this.autoValidate = autoValidate;
    }

    public void setBaseMsgId(long baseMsgId) {
        this.baseMsgId = baseMsgId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setFinisher(String finisher) {
        this.finisher = finisher;
    }

    public void setFinisherName(String finisherName) {
        this.finisherName = finisherName;
    }

    public void setFinisherUid(long finisherUid) {
        this.finisherUid = finisherUid;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsBiFriends(int isBiFriends) {
        this.isBiFriends = isBiFriends;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public void setVerType(int verType) {
        this.verType = verType;
    }

    /**
     * Parses both msgTime strings with Long.parseLong, so both messages need a decimal msgTime. A
     * null or non-numeric value throws NumberFormatException out of the comparison, and so out of
     * any sort that uses it.
     */
    @Override
    public int compareTo(@NonNull SysMessage another) {
        long mThisMsgTime = Long.parseLong(another.getMsgTime());
        long mLastMsgTime = Long.parseLong(getMsgTime());
        // The other message's time is passed first and this one's second, which is the reverse of
        // the usual argument order. For example, with this message at 100 and another at 200, the
        // call is compare(200, 100).
        return MiscUtils.compare(mThisMsgTime, mLastMsgTime);
    }

    /**
     * Returns zero because the parcel carries only primitives and strings, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds only the TAG and the base class's own string; none of this class's fields appear.
     */
    @Override
    public String toString() {
        return TAG + super.toString();
    }

    /**
     * Writes the fields in the fixed order that the Parcel constructor reads them; flags is
     * ignored. Null strings are allowed, because Parcel.writeString accepts null and readString
     * gives it back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(verType);
        dest.writeLong(id);
        dest.writeInt(reqType);
        dest.writeString(fromAccount);
        dest.writeString(toAccount);
        dest.writeString(finisher);
        dest.writeInt(seqId);
        dest.writeInt(autoValidate);
        dest.writeInt(isBiFriends);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeLong(finishTime);
        dest.writeLong(baseMsgId);
        dest.writeString(message);
        dest.writeLong(fromUid);
        dest.writeString(fromName);
        dest.writeLong(toUid);
        dest.writeString(toName);
        dest.writeLong(finisherUid);
        dest.writeString(finisherName);
        dest.writeInt(picType);
        dest.writeString(picture);
        dest.writeString(msgTime);
        dest.writeInt(displayType);
        dest.writeString(displayMsg);
    }
}
