/*
 * Holds a lucky money's like state together with its detail view data: chat and sender ids, times,
 * like flags and count, sent and opened totals, the claim list and status codes. It extends
 * LuckyMoneyEvent and implements Parcelable itself, so writeToParcel writes the three inherited
 * fields first and readFromParcel restores them first. The LuckyMoneyDetailsItem array is
 * parcelled with writeTypedArray and rebuilt with that class's CREATOR. The public constructor
 * fills defaults, while the Parcel constructor takes every value from the parcel.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点亮红包
 *
 */
public class LuckyMoneyLikeEvent extends LuckyMoneyEvent implements Parcelable {

    /**
     * createFromParcel goes through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<LuckyMoneyLikeEvent> CREATOR = new Parcelable.Creator<LuckyMoneyLikeEvent>() {
        public LuckyMoneyLikeEvent createFromParcel(Parcel in) {
            return new LuckyMoneyLikeEvent(in);
        }

        public LuckyMoneyLikeEvent[] newArray(int size) {
            return new LuckyMoneyLikeEvent[size];
        }
    };
    
    private long createTime;              //创建时间
    private long expireTime;              //过期时间
    private long chatId;                  //群id
    private int chatType;                 //群类型
    private long fromChatId;              //发送方聊天室id
    private int fromChatType;             //发送方聊天室类型
    private long senderUid;               //发红包用户id
    private boolean isLikeActive;          //是否已经点亮红包
    /**
     * Null by default; a null array survives a parcel round trip as null, because writeTypedArray
     * writes a length of -1 for it.
     */
    private LuckyMoneyDetailsItem[] detailItems; //领取详情列表
    private boolean canLikeMore;          //是否还能继续点亮
    private int likeCount;                //已点亮过的点的数目
    
    /**
     * Default to empty strings and are the last two values in the parcel.
     */
    private String serviceType;          //业务类型
    private String spNo;                 //供应商区分
	
    private boolean existMoreItems;       //是否存在还没展现的详情项 
    private boolean isSender;            //是否是发送方本人打开详情
    /**
     * Sent, opened and remaining counts are stored separately and never derived from one another,
     * and the amounts stay as text that nothing here parses, so whoever sets them must keep them
     * consistent.
     */
    private int sendTotalMoneyNum;        //发送个数         ----详情界面使用
    private String sendTotalMoney;        //发送总额         ----详情界面使用
    private int openedTotalMoneyNum;      //拆开个数
    private String openedTotalMoney;      //拆开总额
    private int remainNum;                //剩余个数
    private long overDuration;            //红包过期剩余时长
    private String moneyId;               //红包id
    private String getMoney;              //领取总金额
    
    private String message;    //消息内容（红包祝福语）
    private String headerMd5;  //发送方头像
    private String displayName;//发送方名称
    private String errorMsg;   //错误信息
    private int status;        //红包状态
	private int likeStatus;    //点亮状态
    
	
	/**
	 * Gives every string field an empty string and every number zero, except status and
	 * likeStatus, so text getters return non-null values before any setter runs; detailItems alone
	 * stays null.
	 */
	public LuckyMoneyLikeEvent() {
    	headerMd5 = "";
    	displayName = "";
        this.chatType = 0;
        this.chatId = 0l;
        this.fromChatType = 0;
        this.fromChatId = 0l;
        this.senderUid = 0l;
        this.isSender = false;
        this.message = "";
        this.moneyId = "";
        this.getMoney = "";
        this.errorMsg = "";
        this.isLikeActive = false;
        this.canLikeMore = false;
        this.likeCount = 0;
        this.existMoreItems = false;
        this.createTime = 0l;
        this.expireTime = 0l;
        this.sendTotalMoneyNum = 0;
        this.sendTotalMoney = "";
        this.openedTotalMoneyNum = 0;
        this.openedTotalMoney = "";
        this.remainNum = 0;
        this.overDuration = 0l;
        // Non-zero defaults: status starts at 4 and likeStatus at 1, unlike every other numeric
        // field.
        this.status = 4;
        this.likeStatus = 1;
        this.detailItems = null;
        this.serviceType = "";
        this.spNo = "";
    }
    
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }
    
    /**
     * Runs the implicit LuckyMoneyEvent constructor and then overwrites every field from the
     * parcel, so the defaults of the public constructor do not apply here.
     */
    LuckyMoneyLikeEvent(Parcel in) {
        readFromParcel(in);
    }
    
    private void readFromParcel(Parcel in) {
        // The three inherited fields are read here first, matching writeToParcel, since
        // LuckyMoneyEvent has no parcel code of its own; from here to the end the order must match
        // writeToParcel field for field.
        this.transactionID = in.readInt();
        // For example, isSuccess true was written as byte 1, and 1 != 0 restores true.
        this.isSuccess = in.readByte() != 0;
        this.responseCode = in.readInt();
    	this.headerMd5 = in.readString();
    	this.displayName = in.readString();
        this.chatType = in.readInt();
        this.chatId = in.readLong();
        this.fromChatType = in.readInt();
        this.fromChatId = in.readLong();
        this.senderUid = in.readLong();
        this.isSender = in.readByte() != 0;
        this.message = in.readString();
        this.moneyId = in.readString();
        this.getMoney = in.readString();
        this.errorMsg = in.readString();
        this.isLikeActive = in.readByte() != 0;
        this.canLikeMore = in.readByte() != 0;
        this.likeCount = in.readInt();
        this.existMoreItems = in.readByte() != 0;
        this.createTime = in.readLong();
        this.expireTime = in.readLong();
        this.sendTotalMoneyNum = in.readInt();
        this.sendTotalMoney = in.readString();
        this.openedTotalMoneyNum = in.readInt();
        this.openedTotalMoney = in.readString();
        this.remainNum = in.readInt();
        this.overDuration = in.readLong();
        this.status = in.readInt();
        this.likeStatus = in.readInt();
        // Rebuilds each element with LuckyMoneyDetailsItem.CREATOR; it sits after likeStatus and
        // before serviceType, the same slot writeToParcel uses.
        this.detailItems = in.createTypedArray(LuckyMoneyDetailsItem.CREATOR);
        this.serviceType = in.readString();
        this.spNo = in.readString();
    }
    
    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show in this
     * event.
     */
    public LuckyMoneyDetailsItem[] getDetailItems() {
        return detailItems;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getFromChatId() {
        return fromChatId;
    }

    public int getFromChatType() {
        return fromChatType;
    }

    public String getGetMoney() {
        return getMoney;
    }

    public String getHeaderMd5() {
        return headerMd5;
    }

    public int getLikeCount() {
        return likeCount;
    }

	public int getLikeStatus() {
        return likeStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public String getOpenedTotalMoney() {
        return openedTotalMoney;
    }

    public int getOpenedTotalMoneyNum() {
        return openedTotalMoneyNum;
    }

    public long getOverDuration() {
        return overDuration;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public String getSendTotalMoney() {
        return sendTotalMoney;
    }

    public int getSendTotalMoneyNum() {
        return sendTotalMoneyNum;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public String getServiceType() {
		return serviceType;
	}
    
    public String getSpNo() {
		return spNo;
	}

    public int getStatus() {
		return status;
	}
    
    public boolean isCanLikeMore() {
        return canLikeMore;
    }

    public boolean isExistMoreItems() {
        return existMoreItems;
    }

    public boolean isLikeActive() {
        return isLikeActive;
    }

    public boolean isSender() {
        return isSender;
    }

    public void setCanLikeMore(boolean canLikeMore) {
        this.canLikeMore = canLikeMore;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setDetailItems(LuckyMoneyDetailsItem[] detailItems) {
        this.detailItems = detailItems;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setExistMoreItems(boolean existMoreItems) {
        this.existMoreItems = existMoreItems;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFromChatId(long fromChatId) {
        this.fromChatId = fromChatId;
    }

    public void setFromChatType(int fromChatType) {
        this.fromChatType = fromChatType;
    }

    public void setGetMoney(String getMoney) {
        this.getMoney = getMoney;
    }

    public void setHeaderMd5(String headerMd5) {
        this.headerMd5 = headerMd5;
    }

    public void setLikeActive(boolean isLikeActive) {
        this.isLikeActive = isLikeActive;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

	public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMoneyId(String moneyId) {
        this.moneyId = moneyId;
    }

    public void setOpenedTotalMoney(String openedTotalMoney) {
        this.openedTotalMoney = openedTotalMoney;
    }

    public void setOpenedTotalMoneyNum(int openedTotalMoneyNum) {
        this.openedTotalMoneyNum = openedTotalMoneyNum;
    }

    public void setOverDuration(long overDuration) {
        this.overDuration = overDuration;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public void setSendTotalMoney(String sendTotalMoney) {
        this.sendTotalMoney = sendTotalMoney;
    }

    public void setSendTotalMoneyNum(int sendTotalMoneyNum) {
        this.sendTotalMoneyNum = sendTotalMoneyNum;
    }

    public void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
    
    public void setSpNo(String spNo) {
		this.spNo = spNo;
	}

    public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Writes the inherited fields, then this class's fields, in the exact order readFromParcel
	 * reads them; a field added to one method must go to the same position in the other.
	 */
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.transactionID);
        dest.writeByte((byte)(this.isSuccess ? 1 : 0));
        dest.writeInt(this.responseCode);
    	dest.writeString(this.headerMd5);
    	dest.writeString(this.displayName);
        dest.writeInt(this.chatType);
        dest.writeLong(this.chatId);
        dest.writeInt(this.fromChatType);
        dest.writeLong(this.fromChatId);
        dest.writeLong(this.senderUid);
        dest.writeByte((byte)(isSender ? 1 : 0));
        dest.writeString(this.message);
        dest.writeString(this.moneyId);
        dest.writeString(this.getMoney);
        dest.writeString(this.errorMsg);
        dest.writeByte((byte)(isLikeActive ? 1 : 0));
        dest.writeByte((byte)(canLikeMore ? 1 : 0));
        dest.writeInt(this.likeCount);
        dest.writeByte((byte)(existMoreItems ? 1 : 0));
        dest.writeLong(this.createTime);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.sendTotalMoneyNum);
        dest.writeString(this.sendTotalMoney);
        dest.writeInt(this.openedTotalMoneyNum);
        dest.writeString(this.openedTotalMoney);
        dest.writeInt(this.remainNum);
        dest.writeLong(this.overDuration);
        dest.writeInt(this.status);
        dest.writeInt(this.likeStatus);
        // Passes flags on so each item's writeToParcel receives them; a null array is written as
        // -1 and read back as null.
        dest.writeTypedArray(this.detailItems, flags);
        // A string written as null reads back as null, so a field set to null keeps that value
        // across a parcel round trip.
        dest.writeString(this.serviceType);
        dest.writeString(this.spNo);
    }
}
