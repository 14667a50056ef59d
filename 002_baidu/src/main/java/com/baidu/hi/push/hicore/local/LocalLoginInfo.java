/*
 * Gathers the inputs of a login request into one Parcelable object: credentials, the auto-login
 * flag, an optional verification code, a cached server address, tokens and a set of device and
 * environment strings. writeToParcel and the Parcel constructor form a fixed-order stream of
 * strings and one int. Two bytes act as flags: one for autoLogin and one marking whether a
 * LocalVerifyCode follows inline. equals compares only account, password, newUserName, autoLogin,
 * device, lidType and vCode, and logs the first one that differs. Device details, tokens and the
 * cached address do not affect it.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.push.support.ObjectUtils;
import com.baidu.hi.utils.LogUtil;

public class LocalLoginInfo implements Parcelable {
    private static final String TAG = "LocalLoginInfo";
    /**
     * 用户账号
     */
    public String account;

    /**
     * 用户密码
     */
    public String password;

    /**
     * 新用户名
     */
    public String newUserName;

    /**
     * clientKey is parceled right after newUserName but is neither compared in equals nor printed
     * by toString.
     */
    public String clientKey;
    /**
     * 是否自动登录
     */
    public boolean autoLogin = false;

    /**
     * 验证码结构体
     */
    public LocalVerifyCode vCode = null;

    /**
     * 本设备信息
     */
    public String device;

    /**
     * 缓存IP
     */
    public String cacheIp;

    /**
     * 缓存端口
     */
    public int cachePort;

    /**
     * lidtype
     */
    public String lidType;

    /**
     * BDUSS
     */
    public String bdussLogin;

    public String ptoken;

    public String stoken;

    /**
     * CPU信息
     */
    public String cpu;

    /**
     * 磁盘空间
     */
    public String diskSize;

    /**
     * 文件系统
     */
    public String fileSystem;

    /**
     * IP Address
     */
    public String ipAddress;

    /**
     * MAC Address
     */
    public String macAddress;

    /**
     * 内存大小
     */
    public String memSize;

    /**
     * 操作系统信息
     */
    public String osVersion;

    /**
     * WiFi状态
     */
    public String wifiStatus;

    /**
     * 手机型号
     */
    public String model;

    /**
     * IMEI
     */
    public String imei;

    /**
     * 硬件序列号 (deviceSN)
     */
    public String deviceSn;


    /**
     * SDK版本
     */
    public String sdkVersion;

    /**
     * 应用版本
     */
    public String appVersion;

    /**
     * 用户类型
     */
    public String type;

    public String uid;

    public String sessionId;
    /**
     * hiuss字段
     */
    public String hiUss;
    /**
     * hiToken字段
     */
    public String hiToken;

    /**
     * 设备类型
     */
    public String deviceType;
    /**
     * 设备ID
     */
    public String deviceId;

    /**
     * 额外的token
     */
    public String extraToken;

    /**
     * 运行平台
     */
    public String platform;

    public String appId;

    /**
     * Leaves every string null and cachePort 0, and repeats the field defaults for autoLogin and
     * vCode.
     */
    public LocalLoginInfo() {
        autoLogin = false;
        vCode = null;
    }

    public LocalLoginInfo(Parcel in) {
        account = in.readString();
        password = in.readString();
        newUserName = in.readString();
        clientKey = in.readString();

        // The boolean is encoded by hand as a byte: 0 means false and any other value true,
        // mirroring the 1 or 0 that writeToParcel emits.
        byte b = 0;
        b = in.readByte();
        if(b == 0){
            autoLogin =false;
        }else{
            autoLogin =true;
        }

        // Presence flag for the verification code. When it is non-zero, the LocalVerifyCode fields
        // follow immediately and are read by its Parcel constructor from the current position, so
        // nothing may be written between the flag and those fields.
        b = in.readByte();
        if(b == 0){
            vCode = null;
        }else{
            vCode = new LocalVerifyCode(in);
        }

        device = in.readString();
        cacheIp = in.readString();
        cachePort = in.readInt();
        lidType = in.readString();
        bdussLogin = in.readString();
        ptoken = in.readString();
        stoken = in.readString();
        cpu = in.readString();
        diskSize = in.readString();
        fileSystem = in.readString();
        ipAddress = in.readString();
        macAddress = in.readString();
        memSize = in.readString();
        osVersion = in.readString();
        wifiStatus = in.readString();
        model = in.readString();
        imei = in.readString();
        deviceSn = in.readString();
        sdkVersion = in.readString();
        appVersion = in.readString();
        type = in.readString();
        uid = in.readString();
        sessionId = in.readString();
        // hiToken is read here and hiUss later, which differs from the order in which the fields
        // are declared; only the order in writeToParcel has to match.
        hiToken = in.readString();
        deviceType = in.readString();
        deviceId = in.readString();
        extraToken = in.readString();
        hiUss = in.readString();
        platform = in.readString();
        appId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {

        // Identity, null and type checks come first, so an argument that is not a LocalLoginInfo
        // is simply unequal.
        if (this == obj) {
            return  true;
        }

        if(null == obj){
            return  false;
        }

        if(!(obj instanceof LocalLoginInfo)){
            return false;
        }

        LocalLoginInfo comp2Info = (LocalLoginInfo)obj;
        // Fields are checked one at a time and the method returns at the first mismatch, so each
        // call logs at most one reason.
        if(!ObjectUtils.isEqual(this.account ,comp2Info.account)) {
            LogUtil.d(TAG, "compare: account changed");
            return false;
        }

        if(!ObjectUtils.isEqual(this.password ,comp2Info.password)) {
            LogUtil.d(TAG, "compare: password changed");
            return false;
        }

        if(!ObjectUtils.isEqual(this.newUserName ,comp2Info.newUserName)) {
            LogUtil.d(TAG, "compare: newUserName changed");
            return false;
        }

        if(this.autoLogin != comp2Info.autoLogin) {
            LogUtil.d(TAG, "compare: auto_login changed");
            return false;
        }

        if(!ObjectUtils.isEqual(this.device ,comp2Info.device)) {
            LogUtil.d(TAG, "compare: device changed");
            return false;
        }

        if(!ObjectUtils.isEqual(this.lidType ,comp2Info.lidType)) {
            LogUtil.d(TAG, "compare: lidtype changed");
            return false;
        }


        // These two checks reject the cases where exactly one side has a verification code; after
        // them, both are null or both are set.
        if((null == this.vCode ) && (null != comp2Info.vCode)) {
            LogUtil.d(TAG, "compare: v_code changed");
            return false;
        }

        if((null != this.vCode ) && (null == comp2Info.vCode)) {
            LogUtil.d(TAG, "compare: v_code changed");
            return false;
        }

        // Reached with both vCode values null or both non-null. Only the non-null case calls
        // LocalVerifyCode.equals, so this.vCode is never null inside the block. Example: null and
        // null skip the block and fall through to true.
        if(null != this.vCode  || null != comp2Info.vCode) {
            if (!this.vCode.equals(comp2Info.vCode)) {
                LogUtil.d(TAG, "compare: v_code changed");
                return false;
            }
        }

        return true;
    }


    @Override
    public String toString() {
        // Prints a subset of the fields; clientKey, type, uid, sessionId, deviceType, deviceId,
        // extraToken, platform and appId are omitted.
        return "LocalLoginInfo{" +
                "account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", newUserName='" + newUserName + '\'' +
                ", auto_login=" + autoLogin +
                ", v_code=" + vCode +
                ", device='" + device + '\'' +
                ", cacheip='" + cacheIp + '\'' +
                ", cachePort=" + cachePort +
                ", lidtype='" + lidType + '\'' +
                ", bduss_login='" + bdussLogin + '\'' +
                ", ptoken='" + ptoken + '\'' +
                ", STOKEN='" + stoken + '\'' +
                ", cpu='" + cpu + '\'' +
                ", diskSize='" + diskSize + '\'' +
                ", fileSystem='" + fileSystem + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", memSize='" + memSize + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", wifiStatus='" + wifiStatus + '\'' +
                ", model='" + model + '\'' +
                ", imei='" + imei + '\'' +
                ", deviceSN='" + deviceSn + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", hiuss= " + hiUss +
                ", hiToken= " + hiToken +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(newUserName);
        dest.writeString(clientKey);
        // Writes 1 or 0 so that the reader's non-zero test restores the boolean.
        if(autoLogin){
            dest.writeByte((byte) 1);
        }else{
            dest.writeByte((byte) 0);
        }

        // The flag byte is always written, and the verification code's own fields follow only when
        // the flag is 1, which keeps the stream aligned with the reader.
        if(vCode == null){
            dest.writeByte((byte) 0);
        }else {
            dest.writeByte((byte) 1);
            vCode.writeToParcel(dest, flags);
        }
        dest.writeString(device);
        dest.writeString(cacheIp);
        dest.writeInt(cachePort);
        dest.writeString(lidType);
        dest.writeString(bdussLogin);
        dest.writeString(ptoken);
        dest.writeString(stoken);

        dest.writeString(cpu);
        dest.writeString(diskSize);
        dest.writeString(fileSystem);
        dest.writeString(ipAddress);
        dest.writeString(macAddress);
        dest.writeString(memSize);
        dest.writeString(osVersion);
        dest.writeString(wifiStatus);
        dest.writeString(model);
        dest.writeString(imei);
        dest.writeString(deviceSn);
        dest.writeString(sdkVersion);
        dest.writeString(appVersion);
        // type, uid and sessionId follow appVersion, and hiToken then comes before the last five
        // strings. A new field must be added at the same position in both this method and the
        // Parcel constructor.
        dest.writeString(type);
        dest.writeString(uid);
        dest.writeString(sessionId);
        dest.writeString(hiToken);
        dest.writeString(deviceType);
        dest.writeString(deviceId);
        dest.writeString(extraToken);
        dest.writeString(hiUss);
        dest.writeString(platform);
        dest.writeString(appId);
    }



    public static final Creator<LocalLoginInfo> CREATOR = new Creator<LocalLoginInfo>() {
        @Override
        public LocalLoginInfo createFromParcel(Parcel source) {
            return new LocalLoginInfo(source);
        }

        @Override
        public LocalLoginInfo[] newArray(int size) {
            return new LocalLoginInfo[size];
        }
    };
}
