/*
 * Carries a kick-out notification across process boundaries as an Android Parcelable. Its five
 * fields are copied from the native KickoutNotify_T wrapper or restored from a Parcel.
 * writeToParcel and the Parcel constructor must handle method, reason, fromPlat, clearAcc and
 * logId in the same order, because the stream holds values only and no field names.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.hicore.KickoutNotify_T;

public class LocalKickoutNotify implements Parcelable {
    public String method;

    public String reason;

    /**
     * 终端平台
     */
    public String fromPlat;

    public String clearAcc;

    /**
     * 日志ID
     */
    public long logId;

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value, including those of any enclosing object.
     */
    public LocalKickoutNotify(Parcel in) {
        method = in.readString();
        reason = in.readString();
        fromPlat = in.readString();
        clearAcc = in.readString();
        logId = in.readLong();
    }

    public LocalKickoutNotify(KickoutNotify_T kickoutNotify) {
        // A null source leaves the strings null and logId zero instead of throwing.
        if (kickoutNotify == null) {
            return;
        }
        method = kickoutNotify.getMethod();
        reason = kickoutNotify.getReason();
        fromPlat = kickoutNotify.getFrom_plat();
        clearAcc = kickoutNotify.getClear_acc();
        logId = kickoutNotify.getLogid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // logId is printed first although it is parceled last; the order here has no effect on
        // serialization.
        return "LocalKickoutNotify{" +
                "logId='" + logId + '\'' +
                ", method='" + method + '\'' +
                ", reason='" + reason + '\'' +
                ", from_plat='" + fromPlat + '\'' +
                ", clear_acc='" + clearAcc + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(reason);
        dest.writeString(fromPlat);
        dest.writeString(clearAcc);
        dest.writeLong(logId);
    }

    public static final Creator<LocalKickoutNotify> CREATOR = new Creator<LocalKickoutNotify>() {
        @Override
        public LocalKickoutNotify createFromParcel(Parcel source) {
            return new LocalKickoutNotify(source);
        }

        @Override
        public LocalKickoutNotify[] newArray(int size) {
            return new LocalKickoutNotify[size];
        }
    };
}
