/*
 * Member list entry holding a uid, username, avatar md5 and join time. Instances order by join
 * time through compareTo, which passes the two join times to ToastUtil.compare, so sorting a list
 * of them orders members by joining as that helper decides. writeToParcel and the parcel
 * constructor handle the four fields in one fixed order.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.baidu.hi.BaseEntity;
import com.baidu.hi.utils.ToastUtil;

/**
 * 成员列表项实体类.
 */
public class F2FMembersEntity extends BaseEntity implements Parcelable, Comparable<F2FMembersEntity> {

    private long uid;
    private String username;
    private String avatarMd5;
    /**
     * Used only for ordering and parceling; it has a setter but only a private getter.
     */
    private long joinTime;

    public F2FMembersEntity() {
    }

    private long getJoinTime() {
        return joinTime;
    }

    /**
     * 比较方法.
     *
     * @param f2f F2FMembersEntity
     * @return 对比结果 整数
     */
    @Override
    public int compareTo(@NonNull F2FMembersEntity f2f) {
        // Reads the other entity's join time through the private getter, which Java allows within
        // the same class.
        return ToastUtil.compare(getJoinTime(), f2f.getJoinTime());
    }

    /**
     * readFromParcel.
     *
     * @param in Parcel
     */
    public F2FMembersEntity(Parcel in) {
        // Reads uid, username, avatarMd5 and joinTime, the same order writeToParcel uses; the two
        // must change together.
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        uid = in.readLong();
        username = in.readString();
        avatarMd5 = in.readString();
        joinTime = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(uid);
        out.writeString(username);
        out.writeString(avatarMd5);
        out.writeLong(joinTime);
    }

    /**
     * createFromParcel and newArray delegate to fromParcel and createArray, which build the same
     * results.
     */
    public static final Parcelable.Creator<F2FMembersEntity> CREATOR = new Parcelable.Creator<F2FMembersEntity>() {
        public F2FMembersEntity fromParcel(Parcel source) {
            return new F2FMembersEntity(source);
        }

        public F2FMembersEntity[] createArray(int size) {
            return new F2FMembersEntity[size];
        }

        @Override
        public F2FMembersEntity createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public F2FMembersEntity[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getAvatarMd5() {
        return avatarMd5;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatarMd5(String avatarMd5) {
        this.avatarMd5 = avatarMd5;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
