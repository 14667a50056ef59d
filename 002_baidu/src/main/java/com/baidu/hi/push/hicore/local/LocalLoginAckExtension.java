/*
 * Holds the extension data of a login acknowledgement in Parcelable form: keep-alive, echo and
 * sign values, a fast session id, a cached server address and several tokens. Instances are built
 * from the native LoginAckExtension_T, with fixed defaults when it is null, or restored from a
 * Parcel written by writeToParcel. Both login timestamps come from SystemClock.elapsedRealtime()
 * at construction, so they count time since boot, not wall-clock time. The account field is filled
 * only from the native object and is never written to or read from a Parcel, so it is null after a
 * round trip.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.baidu.hi.hicore.LoginAckExtension_T;

import java.util.Arrays;

public class LocalLoginAckExtension implements Parcelable {
    /**
     * keep alive时间 - 获取：getKeep_alive
     */
    public int keepAlive = 0;

    /**
     * echo时间 - 获取：getEcho_time
     */
    public int echoTime = 0;

    /**
     * sign时间 - 获取：getSign_time
     */
    public int signTime = 0;

    /**
     * 开始登录时间，取自SystemClock.elapsedRealtime()
     */
    public long startLoginTime = 0;

    /**
     * 结束登录时间，取自SystemClock.elapsedRealtime()
     */
    public long endLoginTime = 0;

    /**
     * 是否真正登录，默认为1
     */
    public int isRealLogin = 1;

    /**
     * SessionId长度，大于0时才写入Parcel - 获取：getSessionidlength
     */
    public int fastSessionIdLen = 0;

    /**
     * 服务器返回的SessionId - 获取：getSessionid
     */
    public byte[] fastSessionId = null;

    /**
     * 缓存IP - 获取：getCache_ip
     */
    public String cacheIp;

    /**
     * 缓存端口 - 获取：getCache_port
     */
    public int cachePort = 0;

    /**
     * lidtype - 获取：getLidtype
     */
    public String lidType;

    /**
     * BDUSS - 获取：getBduss_login
     */
    public String bduss;

    /**
     * 获取：getPtoken
     */
    public String ptoken;

    /**
     * 获取：getStoken
     */
    public String stoken;

    /**
     * 账号token - 获取：getAcc_token
     */
    public String accToken;

    /**
     * hi uss字段 - 获取：getHi_uss
     */
    public String hiUss;

    /**
     * hint_fail - 获取：getHint_fail
     */
    public String hintFail;

    /**
     * hint_url - 获取：getHint_url
     */
    public String hintUrl;

    /**
     * 账号，不写入Parcel - 获取：getAccount
     */
    public String account;

    public LocalLoginAckExtension(Parcel in) {
        keepAlive = in.readInt();
        echoTime = in.readInt();
        signTime = in.readInt();
        startLoginTime = in.readLong();
        endLoginTime = in.readLong();
        isRealLogin = in.readInt();
        // The length field doubles as the presence flag for the byte array: the array follows only
        // when the length is positive, matching the guard in writeToParcel. With a length of 0 or
        // below, no array is read and fastSessionId stays null.
        fastSessionIdLen = in.readInt();
        fastSessionId = null;
        if (fastSessionIdLen > 0) {
            fastSessionId = in.createByteArray();
        }
        cacheIp = in.readString();
        cachePort = in.readInt();
        lidType = in.readString();
        bduss = in.readString();
        ptoken = in.readString();
        stoken = in.readString();
        accToken = in.readString();
        hiUss = in.readString();
        hintFail = in.readString();
        hintUrl = in.readString();
    }

    public LocalLoginAckExtension(LoginAckExtension_T loginAckExtensionT) {
        // With no native extension, fixed defaults are used: keepAlive 300, echoTime 30, signTime
        // 300, lidType "0" and empty strings for most text fields. accToken, hiUss and account are
        // not assigned on this path and remain null.
        if (loginAckExtensionT == null) {
            // 没有扩展信息时使用默认值
            keepAlive = 300;
            echoTime = 30;
            signTime = 300;
            // Start and end come from two separate clock reads, so they can differ slightly; both
            // use the same elapsed-since-boot clock.
            startLoginTime = SystemClock.elapsedRealtime();
            endLoginTime = SystemClock.elapsedRealtime();
            isRealLogin = 1;
            fastSessionIdLen = 0;
            fastSessionId = null;
            cacheIp = "";
            cachePort = 0;
            lidType = "0";
            bduss = "";
            ptoken = "";
            stoken = "";
            hintFail = "";
            hintUrl = "";
            return;
        }

        keepAlive = loginAckExtensionT.getKeep_alive();
        echoTime = loginAckExtensionT.getEcho_time();
        signTime = loginAckExtensionT.getSign_time();
        startLoginTime = SystemClock.elapsedRealtime();
        endLoginTime = SystemClock.elapsedRealtime();
        isRealLogin = 1;
        // The length comes from its own native getter and is not checked against
        // fastSessionId.length; for parceling, only whether it is positive matters.
        fastSessionIdLen = loginAckExtensionT.getSessionidlength();
        fastSessionId = loginAckExtensionT.getSessionid();
        cacheIp = loginAckExtensionT.getCache_ip();
        cachePort = loginAckExtensionT.getCache_port();
        lidType = loginAckExtensionT.getLidtype();
        bduss = loginAckExtensionT.getBduss_login();
        ptoken = loginAckExtensionT.getPtoken();
        stoken = loginAckExtensionT.getStoken();
        accToken = loginAckExtensionT.getAcc_token();
        hiUss = loginAckExtensionT.getHi_uss();
        // account is set only on this path and is left out of writeToParcel.
        account = loginAckExtensionT.getAccount();
        hintFail = loginAckExtensionT.getHint_fail();
        hintUrl = loginAckExtensionT.getHint_url();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LocalLoginAckExtension{" +
                "keep_alive=" + keepAlive +
                ", echo_time=" + echoTime +
                ", sign_time=" + signTime +
                ", start_logintime=" + startLoginTime +
                ", end_logintime=" + endLoginTime +
                ", isreallogin=" + isRealLogin +
                ", fastsessionidlen=" + fastSessionIdLen +
                ", fastsessionid=" + Arrays.toString(fastSessionId) +
                ", cacheip='" + cacheIp + '\'' +
                ", cachePort=" + cachePort +
                ", lidtype='" + lidType + '\'' +
                ", bduss='" + bduss + '\'' +
                ", ptoken='" + ptoken + '\'' +
                ", STOKEN='" + stoken + '\'' +
                ", accToken='" + accToken + '\'' +
                ", hiuss='" + hiUss + '\'' +
                ", account='" + account + '\'' +
                ", hint_fail='" + hintFail + '\'' +
                ", hint_url='" + hintUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keepAlive);
        dest.writeInt(echoTime);
        dest.writeInt(signTime);
        dest.writeLong(startLoginTime);
        dest.writeLong(endLoginTime);
        dest.writeInt(isRealLogin);
        // Writing the length before the optional array lets the reader decide whether to call
        // createByteArray. If the length is positive but fastSessionId is null,
        // Parcel.writeByteArray records a null array, which createByteArray on the other side
        // returns as null.
        dest.writeInt(fastSessionIdLen);
        if (fastSessionIdLen > 0) {
            dest.writeByteArray(fastSessionId);
        }
        // The remaining values must stay in the same order in which the Parcel constructor reads
        // them.
        dest.writeString(cacheIp);
        dest.writeInt(cachePort);
        dest.writeString(lidType);
        dest.writeString(bduss);
        dest.writeString(ptoken);
        dest.writeString(stoken);
        dest.writeString(accToken);
        dest.writeString(hiUss);
        dest.writeString(hintFail);
        dest.writeString(hintUrl);
    }

    public static final Creator<LocalLoginAckExtension> CREATOR = new Creator<LocalLoginAckExtension>() {
        @Override
        public LocalLoginAckExtension createFromParcel(Parcel source) {
            return new LocalLoginAckExtension(source);
        }

        @Override
        public LocalLoginAckExtension[] newArray(int size) {
            return new LocalLoginAckExtension[size];
        }
    };
}
