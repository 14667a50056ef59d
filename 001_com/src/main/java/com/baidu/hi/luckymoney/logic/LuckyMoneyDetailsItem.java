/*
 * Holds one claim record shown in a lucky money detail list: the claimer's uid, avatar md5,
 * display name, record id, amount as text, the luckiest and received flags, a type and a status.
 * It implements Parcelable so arrays of it can travel inside LuckyMoneyOpenEvent and
 * LuckyMoneyLikeEvent, which rebuild them with createTypedArray and CREATOR. writeToParcel and
 * readFromParcel must list the same fields in the same order, because a Parcel stores values by
 * position only.
 */
package com.baidu.hi.luckymoney.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包详情列表项
 *
 */
public class LuckyMoneyDetailsItem implements Parcelable {
    
    /**
     * Used by Parcel.createTypedArray in the event classes to rebuild each element; newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<LuckyMoneyDetailsItem> CREATOR = new Parcelable.Creator<LuckyMoneyDetailsItem>() {
        public LuckyMoneyDetailsItem createFromParcel(Parcel in) {
            return new LuckyMoneyDetailsItem(in);
        }

        public LuckyMoneyDetailsItem[] newArray(int size) {
            return new LuckyMoneyDetailsItem[size];
        }
    };
    
    private long uid;            //用户的uid
    private String headerMd5;    //头像文件的md5
    private String displayName;  //显示名字
    private long itemId;         //领取详细项id
    private String getMoney;     //领取总金额
    private boolean luckiest;    //是否是手气最佳
    private boolean received;    //是否有红包
    private int type;            //类型
    private int status;
    
    /**
     * Package-private, so only this package creates blank items; every field starts at its Java
     * default (0, false, null), so the string getters return null until set.
     */
    LuckyMoneyDetailsItem() {
        
    }
    
    public long getItemId() {
		return itemId;
	}
    
    public boolean isLuckiest() {
		return luckiest;
	}

    public boolean isReceived() {
		return received;
	}
    
    public void setLuckiest(boolean luckiest) {
		this.luckiest = luckiest;
	}
    
    public void setReceived(boolean received) {
		this.received = received;
	}
    
    public int describeContents() {
        return 0;
    }
    
    LuckyMoneyDetailsItem(Parcel in) {
        readFromParcel(in);
    }

    void setItemId(long itemId) {
		this.itemId = itemId;
	}

    /**
     * Reads in exactly the order writeToParcel writes; moving one read shifts every later field
     * onto the wrong bytes.
     */
    private void readFromParcel(Parcel in) {
        this.uid = in.readLong();
        this.headerMd5 = in.readString();
        this.displayName = in.readString();
        this.itemId = in.readLong();
        this.getMoney = in.readString();
        // A boolean travels as one byte; any nonzero byte reads back as true, so a written 1 gives
        // true and a written 0 gives false.
        this.luckiest = in.readByte() != 0;
        this.received = in.readByte() != 0;
        this.type = in.readInt();
        this.status = in.readInt();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGetMoney() {
        return getMoney;
    }

    public String getHeaderMd5() {
        return headerMd5;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGetMoney(String getMoney) {
        this.getMoney = getMoney;
    }

    public void setHeaderMd5(String headerMd5) {
        this.headerMd5 = headerMd5;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Keep this order in step with readFromParcel; a new field must be added at the same position
     * in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeString(this.headerMd5);
        dest.writeString(this.displayName);
        dest.writeLong(this.itemId);
        dest.writeString(this.getMoney);
        dest.writeByte((byte)(luckiest ? 1 : 0));
        dest.writeByte((byte)(received ? 1 : 0));
        dest.writeInt(this.type);
        dest.writeInt(this.status);
    }
}
