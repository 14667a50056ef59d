/*
 * Holds a verification-code image's link, timestamp, interval and code as four strings, and passes
 * them between Android components as a Parcelable. Instances come from a Parcel through CREATOR,
 * from a VerifyCode_T, or from four loose strings. writeToParcel and the Parcel constructor must
 * keep the same url, time, period, code order.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.baidu.hi.hicore.VerifyCode_T;
import com.baidu.hi.push.support.ObjectUtils;

/**
 * 验证码的本地对象
 */
public class LocalVerifyCode implements Parcelable {

    /**
     * 图片链接
     */
    public String url;

    /**
     * 图片生成的时间戳
     */
    public String time;

    /**
     * 生成图片的时间间隔
     */
    public String period;

    /** code字段 */
    public String code;

    /**
     * Reads the fields in the exact order writeToParcel writes them; swapping two reads would
     * silently put, for example, the time string into url.
     */
    public LocalVerifyCode(Parcel parcel) {
        this.url = parcel.readString();
        this.time = parcel.readString();
        this.period = parcel.readString();
        this.code = parcel.readString();
    }

    public LocalVerifyCode(VerifyCode_T code) {
        // A null source leaves all four fields null rather than throwing.
        if (code == null) {
            return;
        }
        url = code.getV_url();
        time = code.getV_time();
        period = code.getV_period();
        this.code = code.getV_code();
    }

    /**
     * Takes code first, unlike the field and parcel order, so callers must pass arguments in this
     * signature's order.
     */
    public LocalVerifyCode(String code, String url, String time, String period) {
        this.url = url;
        this.time = time;
        this.period = period;
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof LocalVerifyCode)) {
            return false;
        }
        LocalVerifyCode lhs = (LocalVerifyCode) o;
        // Compares the four fields one by one with ObjectUtils.isEqual and returns false at the
        // first difference.
        if (!ObjectUtils.isEqual(this.url, lhs.url)) {
            return false;
        }
        if (!ObjectUtils.isEqual(this.time, lhs.time)) {
            return false;
        }
        if (!ObjectUtils.isEqual(this.period, lhs.period)) {
            return false;
        }
        if (!ObjectUtils.isEqual(this.code, lhs.code)) {
            return false;
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same url, time, period, code order that the Parcel constructor reads back.
        parcel.writeString(this.url);
        parcel.writeString(this.time);
        parcel.writeString(this.period);
        parcel.writeString(this.code);
    }

    public static final Creator<LocalVerifyCode> CREATOR = new Creator<LocalVerifyCode>() {
        @Override
        public LocalVerifyCode createFromParcel(Parcel parcel) {
            return new LocalVerifyCode(parcel);
        }

        @Override
        public LocalVerifyCode[] newArray(int i) {
            return new LocalVerifyCode[i];
        }
    };
}
