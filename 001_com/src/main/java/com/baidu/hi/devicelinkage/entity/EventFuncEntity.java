/*
 * Parcelable record of one func a device offers: an id plus a default and an i18n name. It can be
 * passed between Android components through a Parcel.
 */
package com.baidu.hi.devicelinkage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EventFuncEntity implements Parcelable {
    private int funcId;
    private String funcName;
    private String funcI18nName;

    public EventFuncEntity() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int id, then the name, then the
     * i18n name. Changing one order without the other misreads the data.
     */
    EventFuncEntity(Parcel in) {
        this.funcId = in.readInt();
        this.funcName = in.readString();
        this.funcI18nName = in.readString();
    }

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setFuncI18nName(String funcI18nName) {
        this.funcI18nName = funcI18nName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFuncId() {
        return funcId;
    }

    public String getFuncName() {
        return funcName;
    }

    public String getFuncI18nName() {
        return funcI18nName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(funcId);
        dest.writeString(funcName);
        dest.writeString(funcI18nName);
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the parcel
     * constructor.
     */
    public static final Creator<EventFuncEntity> CREATOR = new Creator<EventFuncEntity>() {
        @Override
        public EventFuncEntity[] newArray(int size) {
            return new EventFuncEntity[size];
        }

        @Override
        public EventFuncEntity createFromParcel(Parcel source) {
            return new EventFuncEntity(source);
        }
    };
}
