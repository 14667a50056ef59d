/*
 * Holds the outcome of a lucky-money relay or like request as an event that can cross Android
 * Parcel boundaries. Besides the transaction id, success flag and response code inherited from
 * LuckyMoneyEvent, it carries an error text, three flags, two status codes, and a from and a
 * target type/id pair. Both constructors are package-private, so only this package creates
 * instances and fills them through the setters. writeToParcel and readFromParcel must list the
 * same fields in the same order, because a Parcel is read by position.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class LuckyMoneyRelayEvent extends LuckyMoneyEvent implements Parcelable {

    /**
     * A fresh event has an empty error text, all flags false, and all codes and ids zero until
     * setters change them.
     */
    private String errorMsg = "";
    private boolean isLikeActive = false;
    private boolean canLikeMore = false;
    private boolean startRelay = false;
    private int status = 0;
    private int likeStatus = 0;
    private int fromType = 0;
    private long fromId = 0;
    private int targetType = 0;
    private long targetId = 0;

    LuckyMoneyRelayEvent() {

    }

    /**
     * Used only by CREATOR to rebuild an event from bytes that writeToParcel produced.
     */
    LuckyMoneyRelayEvent(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<LuckyMoneyRelayEvent> CREATOR = new Creator<LuckyMoneyRelayEvent>() {
        @Override
        public LuckyMoneyRelayEvent createFromParcel(Parcel in) {
            return new LuckyMoneyRelayEvent(in);
        }

        @Override
        public LuckyMoneyRelayEvent[] newArray(int size) {
            return new LuckyMoneyRelayEvent[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. A field added to only one method, or at a
     * different position, shifts every later value onto the wrong offset.
     */
    private void readFromParcel(Parcel in) {
        // transactionID, isSuccess and responseCode are inherited from LuckyMoneyEvent, so this
        // superclass state travels with the event too.
        transactionID = in.readInt();
        isSuccess = in.readByte() != 0;
        responseCode = in.readInt();
        // If setErrorMsg stored null, null is written and read back here, replacing the empty
        // default.
        errorMsg = in.readString();
        isLikeActive = in.readByte() != 0;
        canLikeMore = in.readByte() != 0;
        startRelay = in.readByte() != 0;
        status = in.readInt();
        likeStatus = in.readInt();
        fromType = in.readInt();
        fromId = in.readLong();
        targetType = in.readInt();
        targetId = in.readLong();
    }

    @Override
    public int describeContents() {
        // Nothing written is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transactionID);
        // Booleans travel as one byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeInt(responseCode);
        dest.writeString(errorMsg);
        dest.writeByte((byte) (isLikeActive ? 1 : 0));
        dest.writeByte((byte) (canLikeMore ? 1 : 0));
        dest.writeByte((byte) (startRelay ? 1 : 0));
        dest.writeInt(status);
        dest.writeInt(likeStatus);
        dest.writeInt(fromType);
        dest.writeLong(fromId);
        dest.writeInt(targetType);
        dest.writeLong(targetId);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isCanLikeMore() {
        return canLikeMore;
    }

    public boolean isLikeActive() {
        return isLikeActive;
    }

    public boolean isStartRelay() {
        return startRelay;
    }

    public long getFromId() {
        return fromId;
    }

    public int getFromType() {
        return fromType;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public int getStatus() {
        return status;
    }

    public long getTargetId() {
        return targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    /**
     * Package-private, like setLikeActive and setStartRelay, so only code in this package can
     * change these three flags. The other setters are public.
     */
    void setCanLikeMore(boolean canLikeMore) {
        this.canLikeMore = canLikeMore;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    void setLikeActive(boolean likeActive) {
        isLikeActive = likeActive;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    void setStartRelay(boolean startRelay) {
        this.startRelay = startRelay;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }
}
