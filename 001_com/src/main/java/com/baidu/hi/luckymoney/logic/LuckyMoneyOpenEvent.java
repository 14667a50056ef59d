/*
 * Holds the data for opening a lucky money and showing its details: chat and sender ids, reply
 * text, sent and opened totals, the claim list and a status. Like LuckyMoneyLikeEvent, it extends
 * LuckyMoneyEvent and implements Parcelable itself, writing the three inherited fields first and
 * then its own in a fixed order that readFromParcel mirrors. serviceType and spNo are not in the
 * parcel, so an instance rebuilt by CREATOR has them null.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拆红包事件
 *
 */
public class LuckyMoneyOpenEvent extends LuckyMoneyEvent implements Parcelable {

    /**
     * createFromParcel goes through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<LuckyMoneyOpenEvent> CREATOR = new Parcelable.Creator<LuckyMoneyOpenEvent>() {
        public LuckyMoneyOpenEvent createFromParcel(Parcel in) {
            return new LuckyMoneyOpenEvent(in);
        }

        public LuckyMoneyOpenEvent[] newArray(int size) {
            return new LuckyMoneyOpenEvent[size];
        }
    };
    
    private long chatId;              //聊天id
    private int chatType;             //聊天类型
    private long senderUid;           //发送方uid
    private LuckyMoneyDetailsItem[] detailItems; //领取详细列表
    
    
    /**
     * Not set by the public constructor and not parcelled, so they stay null unless a setter runs
     * on this same instance.
     */
    private String serviceType;          //业务类型
    private String spNo;                 //供应商区分
	
    private boolean isSender;         //是否是发送方本人打开详情
    /**
     * Counts and amounts are set independently; nothing here derives the remaining count from the
     * sent and opened ones, and the amounts stay as text.
     */
    private int sendTotalMoneyNum;    //发送个数         ----详情界面使用
    private String sendTotalMoney;    //发送总额         ----详情界面使用
    private int openedTotalMoneyNum;  //拆开个数
    private String openedTotalMoney;  //拆开总额
    private int remainNum;            //剩余个数
    private long overDuration;        //红包过期剩余时长
    private String moneyId;           //红包id
    private String getMoney;          //领取总金额
    
    private String word;       //回复文字
    private String headerMd5;   //发送方头像
    private String displayName; //发送方名称
    private String errorMsg;    //错误信息
    private int status;         //红包状态
    
    /**
     * Sets text fields to empty strings and numbers to zero, except status, which starts at 4;
     * serviceType, spNo and detailItems stay null.
     */
    public LuckyMoneyOpenEvent() {
    	headerMd5 = "";
    	displayName = "";
        this.chatType = 0;
        this.chatId = 0l;
        this.senderUid = 0l;
        this.isSender = false;
        this.word = "";
        this.moneyId = "";
        this.getMoney = "";
        this.errorMsg = "";
        this.sendTotalMoneyNum = 0;
        this.sendTotalMoney = "";
        this.openedTotalMoneyNum = 0;
        this.openedTotalMoney = "";
        this.remainNum = 0;
        this.overDuration = 0l;
        this.status = 4;
        this.detailItems = null;
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Runs the implicit LuckyMoneyEvent constructor, then overwrites the fields from the parcel;
     * none of the public constructor's defaults apply.
     */
    LuckyMoneyOpenEvent(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Reads in writeToParcel's order; unlike LuckyMoneyLikeEvent there are no fromChat, like or
     * time fields, so the two classes' parcel layouts differ.
     */
    private void readFromParcel(Parcel in) {
        this.transactionID = in.readInt();
        this.isSuccess = in.readByte() != 0;
        this.responseCode = in.readInt();
    	this.headerMd5 = in.readString();
    	this.displayName = in.readString();
        this.chatType = in.readInt();
        this.chatId = in.readLong();
        this.senderUid = in.readLong();
        // A byte of 1 means true; any nonzero byte reads back as true.
        this.isSender = in.readByte() != 0;
        this.word = in.readString();
        this.moneyId = in.readString();
        this.getMoney = in.readString();
        this.errorMsg = in.readString();
        this.sendTotalMoneyNum = in.readInt();
        this.sendTotalMoney = in.readString();
        this.openedTotalMoneyNum = in.readInt();
        this.openedTotalMoney = in.readString();
        this.remainNum = in.readInt();
        this.overDuration = in.readLong();
        this.status = in.readInt();
        
        // The claim list is the last value; each element is rebuilt with
        // LuckyMoneyDetailsItem.CREATOR, and an array written as null comes back as null.
        this.detailItems = in.createTypedArray(LuckyMoneyDetailsItem.CREATOR);
    }
    
    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    /**
     * Returns the stored array itself, not a copy.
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

    public String getGetMoney() {
        return getMoney;
    }

    public String getHeaderMd5() {
        return headerMd5;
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
    public String getWord() {
        return word;
    }

    public boolean isSender() {
        return isSender;
    }
    
    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setDetailItems(LuckyMoneyDetailsItem[] detailItems) {
        this.detailItems = detailItems;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setGetMoney(String getMoney) {
        this.getMoney = getMoney;
    }

    public void setHeaderMd5(String headerMd5) {
        this.headerMd5 = headerMd5;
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
    
    public void setWord(String word) {
        this.word = word;
    }
    
    /**
     * Mirrors readFromParcel: inherited fields, then this class's fields, with the claim array
     * last; any change must be made at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.transactionID);
        dest.writeByte((byte)(this.isSuccess ? 1 : 0));
        dest.writeInt(this.responseCode);
    	dest.writeString(this.headerMd5);
    	dest.writeString(this.displayName);
        dest.writeInt(this.chatType);
        dest.writeLong(this.chatId);
        dest.writeLong(this.senderUid);
        dest.writeByte((byte)(isSender ? 1 : 0));
        dest.writeString(this.word);
        dest.writeString(this.moneyId);
        dest.writeString(this.getMoney);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.sendTotalMoneyNum);
        dest.writeString(this.sendTotalMoney);
        dest.writeInt(this.openedTotalMoneyNum);
        dest.writeString(this.openedTotalMoney);
        dest.writeInt(this.remainNum);
        dest.writeLong(this.overDuration);
        dest.writeInt(this.status);
        // flags are passed to each item's writeToParcel; a null array is written as a length of
        // -1.
        dest.writeTypedArray(this.detailItems, flags);
    }
}
