/*
 * Parcelable creator that rebuilds a SysMessage by passing the parcel to its Parcel constructor,
 * and allocates SysMessage arrays.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class SysMessage$1 implements Parcelable.Creator<SysMessage> {
    @Override
    public SysMessage[] newArray(int i) {
        return new SysMessage[i];
    }

    SysMessage$1() {
    }

    @Override
    public SysMessage createFromParcel(Parcel parcel) {
        return new SysMessage(parcel);
    }
}
