/*
 * Carries thirteen device and app descriptors as strings in a Parcelable so they can be passed
 * between Android components: CPU, disk and memory size, file system, network addresses, OS, SDK
 * and app versions, Wi-Fi status, model and identifiers. The one constructor reads from a Parcel,
 * so CREATOR rebuilds instances from data that writeToParcel wrote. Both sides use one fixed field
 * order.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

/**
 * 风险参数
 */
public class RiskParams implements Parcelable {
    public String cpu;
    public String diskSize;
    public String fileSystem;
    public String ipAddress;
    public String macAddress;
    public String memSize;
    public String osVersion;
    public String wifiStatus;
    public String model;
    public String imei;
    public String deviceSN;
    public String sdkVersion;
    public String appVersion;

    /**
     * Reads the thirteen strings in the same order writeToParcel writes them, cpu first and
     * appVersion last. A new field must be added at the same position in both methods, or every
     * later field shifts by one.
     */
    public RiskParams(Parcel in) {
        this.cpu = in.readString();
        this.diskSize = in.readString();
        this.fileSystem = in.readString();
        this.ipAddress = in.readString();
        this.macAddress = in.readString();
        this.memSize = in.readString();
        this.osVersion = in.readString();
        this.wifiStatus = in.readString();
        this.model = in.readString();
        this.imei = in.readString();
        this.deviceSN = in.readString();
        this.sdkVersion = in.readString();
        this.appVersion = in.readString();
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints every field for logging; a null field appears as the text null.
        return "RiskParams{" +
                "cpu='" + cpu + '\'' +
                ", diskSize='" + diskSize + '\'' +
                ", fileSystem='" + fileSystem + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", memSize='" + memSize + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", wifiStatus='" + wifiStatus + '\'' +
                ", model='" + model + '\'' +
                ", imei='" + imei + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must mirror the read order in the Parcel constructor exactly.
        parcel.writeString(cpu);
        parcel.writeString(diskSize);
        parcel.writeString(fileSystem);
        parcel.writeString(ipAddress);
        parcel.writeString(macAddress);
        parcel.writeString(memSize);
        parcel.writeString(osVersion);
        parcel.writeString(wifiStatus);
        parcel.writeString(model);
        parcel.writeString(imei);
        parcel.writeString(deviceSN);
        parcel.writeString(sdkVersion);
        parcel.writeString(appVersion);
    }

    public static final Creator<RiskParams> CREATOR = new Creator<RiskParams>() {
        @Override
        public RiskParams createFromParcel(Parcel in) {
            return new RiskParams(in);
        }

        @Override
        public RiskParams[] newArray(int size) {
            return new RiskParams[size];
        }
    };
}
