/*
 * Carries the server's reply for one opened red packet: the chat it came from, the owner's uid and
 * profile, amounts and counts, the remaining number, times, like state and a page of detail
 * records. It extends LuckyMoneyEvent and implements Parcelable, so the whole reply, including the
 * inherited isSuccess and responseCode, can be written to and rebuilt from an Android Parcel. The
 * no-argument constructor applies defaults and setters fill the fields. writeToParcel and
 * readFromParcel must stay in lockstep, because the parcel holds values by position only.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拆开一个红包信息（由服务器返回）
 */
public class LuckyMoneyDetailsEvent extends LuckyMoneyEvent implements Parcelable {

    //全局的参数(不会变动的参数)
    //来自哪个会话
    private int chatType;
    private long chatId;
    //来源会话
    private int fromChatType;
    private long fromChatId;
    //当前用户是否为发送者
    private boolean isSender;
    //数据端是否包含自己抢到的
    private boolean isGetterContainerMe;
    //用来显示的基本参数(用于显示,会变动的参数)
    //红包拥有者用户信息——uid、用户头像、用户名
    private long uid;
    private String headerMd5;
    private String displayName;
    //红包ID、祝福语
    private String moneyId;
    private String message;
    //红包类型（普通红包、手气红包）
    private int moneyType;
    //该现金条目的红包总数目
    private int sendTotalMoneyNum;
    //该现金条目的金额总计
    private String sendTotalMoney;
    //该现金条目的已拆的金额总计
    private int openedTotalMoneyNum;
    /**
     * Amounts such as this one are kept as strings while counts are ints, and neither is converted
     * or checked here.
     */
    private String openedTotalMoney;
    //当前用户打开此红包获取到的金额
    private String openedMoney;
    //剩余的红包数量
    private int remainNum;
    //打开红包此刻与红包过期时刻的时间差
    private long overDuration;
    //红包状态
    private int status;
    //点赞状态
    private int likeStatus;
    //点赞金额
    private int[] likeMoneys;
    //是否红包中的点赞者
    private boolean isLikeActive;
    //是否有新的点赞任务可以处理
    private boolean canLikeMore;
    //点赞过红包的人数
    private int likeCount;
    //创建的时间(发红包时的时间)
    private long createTime;
    //过期的时间
    private long expireTime;
    //点赞记录明细列表是否有更多
    private boolean existMoreItems;
    //点赞记录明细列表
    private LuckyMoneyDetailsItem[] detailItems;
    //打开的渠道
    private int openFrom;

    /**
     * Android calls createFromParcel and newArray, and both only delegate, so every event read
     * from a parcel is built by the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<LuckyMoneyDetailsEvent> CREATOR = new Parcelable.Creator<LuckyMoneyDetailsEvent>() {
        public LuckyMoneyDetailsEvent createItem(Parcel in) {
            return new LuckyMoneyDetailsEvent(in);
        }

        @Override
        public LuckyMoneyDetailsEvent createFromParcel(Parcel in) {
            return createItem(in);
        }

        public LuckyMoneyDetailsEvent[] createArray(int size) {
            return new LuckyMoneyDetailsEvent[size];
        }

        @Override
        public LuckyMoneyDetailsEvent[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * Most fields start at zero, false or empty text. The exceptions are status, which starts at
     * 4, and likeStatus, which starts at 1. likeMoneys is a two-element array of zeros rather than
     * null, while detailItems stays null, so getLikeMoneys on a new event returns a length-2 array
     * but getDetailItems returns null.
     */
    public LuckyMoneyDetailsEvent() {
        //全局的参数(不会变动的参数)
        //来自哪个会话
        chatType = 0;
        chatId = 0;
        //来源会话
        fromChatType = 0;
        fromChatId = 0;
        //当前用户是否为发送者
        isSender = false;
        //数据端是否包含自己抢到的
        isGetterContainerMe = false;
        //用来显示的基本参数(用于显示,会变动的参数)
        //红包拥有者用户信息——uid、用户头像、用户名
        uid = 0;
        headerMd5 = "";
        displayName = "";
        //红包ID、祝福语
        moneyId = "";
        message = "";
        //红包类型（普通红包、手气红包）
        moneyType = 0;
        //该现金条目的红包总数目
        sendTotalMoneyNum = 0;
        //该现金条目的金额总计
        sendTotalMoney = "";
        //该现金条目的已拆的金额总计
        openedTotalMoneyNum = 0;
        openedTotalMoney = "";
        //当前用户打开此红包获取到的金额
        openedMoney = "";
        //剩余的红包数量
        remainNum = 0;
        //打开红包此刻与红包过期时刻的时间差
        overDuration = 0;
        //红包状态
        status = 4;
        //点赞状态
        likeStatus = 1;
        //点赞金额
        likeMoneys = new int[2];
        //是否点赞者
        isLikeActive = false;
        //是否还有点赞任务可以处理
        canLikeMore = false;
        //点赞过红包的人数
        likeCount = 0;
        //创建的时间
        createTime = 0;
        //过期的时间
        expireTime = 0;
        //点赞记录明细列表是否有更多
        existMoreItems = false;
        //点赞记录明细列表
        detailItems = null;
        //打开的渠道
        openFrom = 0;
    }

    /**
     * Does not call the no-argument constructor, so its non-zero defaults are not applied. Every
     * field, including likeMoneys and detailItems, takes only what the parcel holds.
     */
    LuckyMoneyDetailsEvent(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Must mirror writeToParcel value for value, in the same order and the same types. A parcel
     * stores positions, not names, so one read out of place shifts every field after it.
     */
    private void readFromParcel(Parcel parcel) {
        chatType = parcel.readInt();
        chatId = parcel.readLong();
        fromChatType = parcel.readInt();
        fromChatId = parcel.readLong();
        // Booleans travel as one byte each, 1 or 0, and any nonzero byte reads as true.
        isSender = parcel.readByte() != 0;
        // isSuccess and responseCode belong to LuckyMoneyEvent. They sit between isSender and
        // isGetterContainerMe in the layout, so the restored event keeps the base-class result as
        // well.
        isSuccess = parcel.readByte() != 0;
        isGetterContainerMe = parcel.readByte() != 0;
        responseCode = parcel.readInt();
        uid = parcel.readLong();
        headerMd5 = parcel.readString();
        displayName = parcel.readString();
        moneyId = parcel.readString();
        message = parcel.readString();
        moneyType = parcel.readInt();
        sendTotalMoneyNum = parcel.readInt();
        sendTotalMoney = parcel.readString();
        openedTotalMoneyNum = parcel.readInt();
        openedTotalMoney = parcel.readString();
        openedMoney = parcel.readString();
        remainNum = parcel.readInt();
        overDuration = parcel.readLong();
        status = parcel.readInt();
        likeStatus = parcel.readInt();
        // createIntArray reads the length that writeIntArray stored before the values, so the
        // array comes back at its written length, which is two for a default event.
        likeMoneys = parcel.createIntArray();
        isLikeActive = parcel.readByte() != 0;
        canLikeMore = parcel.readByte() != 0;
        likeCount = parcel.readInt();
        createTime = parcel.readLong();
        expireTime = parcel.readLong();
        existMoreItems = parcel.readByte() != 0;
        // The element CREATOR rebuilds each LuckyMoneyDetailsItem, and the stored count decides
        // the array length. A null array written by writeTypedArray comes back as null.
        detailItems = parcel.createTypedArray(LuckyMoneyDetailsItem.CREATOR);
        openFrom = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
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
     * Returns the stored array, not a copy, so changes to its entries show up in this event.
     * Returns null on a default event.
     */
    public LuckyMoneyDetailsItem[] getDetailItems() {
        return detailItems;
    }

    public String getDisplayName() {
        return displayName;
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

    public String getHeaderMd5() {
        return headerMd5;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Also returns the stored array itself, and a default event gives a two-element array of
     * zeros.
     */
    public int[] getLikeMoneys() {
        return likeMoneys;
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

    public int getMoneyType() {
        return moneyType;
    }

    public int getOpenFrom() {
        return openFrom;
    }

    public String getOpenedMoney() {
        return openedMoney;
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

    public int getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    public boolean isCanLikeMore() {
        return canLikeMore;
    }

    public boolean isExistMoreItems() {
        return existMoreItems;
    }

    public boolean isGetterContainerMe() {
        return isGetterContainerMe;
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
     * Keeps the caller's array by reference, so later changes to it by the caller show up here and
     * in the next writeToParcel.
     */
    public void setDetailItems(LuckyMoneyDetailsItem[] detailItems) {
        this.detailItems = detailItems;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public void setGetterContainerMe(boolean isGetterContainerMe) {
        this.isGetterContainerMe = isGetterContainerMe;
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

    /**
     * Package-private, like setMoneyType, so only classes in this package can replace the like
     * amounts. The array is kept by reference.
     */
    void setLikeMoneys(int[] likeMoneys) {
        this.likeMoneys = likeMoneys;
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

    /**
     * Package-private, so code outside this package can read the type through getMoneyType but
     * cannot change it.
     */
    void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public void setOpenFrom(int openFrom) {
        this.openFrom = openFrom;
    }

    public void setOpenedMoney(String openedMoney) {
        this.openedMoney = openedMoney;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Fixes the parcel layout that readFromParcel depends on: the chat fields, the sender and
     * inherited result flags, the profile and money fields, the like state, the times, the detail
     * records and finally openFrom. flags is used only by writeTypedArray.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(chatType);
        parcel.writeLong(chatId);
        parcel.writeInt(fromChatType);
        parcel.writeLong(fromChatId);
        parcel.writeByte(isSender ? (byte) 1 : (byte) 0);
        // Inherited fields are written here too, so a copy rebuilt by CREATOR reports the same
        // success flag and response code.
        parcel.writeByte(isSuccess ? (byte) 1 : (byte) 0);
        parcel.writeByte(isGetterContainerMe ? (byte) 1 : (byte) 0);
        parcel.writeInt(responseCode);
        parcel.writeLong(uid);
        parcel.writeString(headerMd5);
        parcel.writeString(displayName);
        parcel.writeString(moneyId);
        parcel.writeString(message);
        parcel.writeInt(moneyType);
        parcel.writeInt(sendTotalMoneyNum);
        parcel.writeString(sendTotalMoney);
        parcel.writeInt(openedTotalMoneyNum);
        parcel.writeString(openedTotalMoney);
        parcel.writeString(openedMoney);
        parcel.writeInt(remainNum);
        parcel.writeLong(overDuration);
        parcel.writeInt(status);
        parcel.writeInt(likeStatus);
        parcel.writeIntArray(likeMoneys);
        parcel.writeByte(isLikeActive ? (byte) 1 : (byte) 0);
        parcel.writeByte(canLikeMore ? (byte) 1 : (byte) 0);
        parcel.writeInt(likeCount);
        parcel.writeLong(createTime);
        parcel.writeLong(expireTime);
        parcel.writeByte(existMoreItems ? (byte) 1 : (byte) 0);
        // writeTypedArray passes flags on to each LuckyMoneyDetailsItem's own writeToParcel, so
        // that class decides the layout of each element.
        parcel.writeTypedArray(detailItems, flags);
        // openFrom closes the layout, so a new field must be appended after it here and after the
        // openFrom read in readFromParcel.
        parcel.writeInt(openFrom);
    }
}
