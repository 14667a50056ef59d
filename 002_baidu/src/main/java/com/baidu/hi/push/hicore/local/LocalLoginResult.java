/*
 * Represents the outcome of a login in Parcelable form: the ack code, server-reported values, a
 * redirect target and three optional nested parts, which are a verification code, a kick-out
 * notification and the login ACK extension. It is built from the native LoginResult_T, converting
 * each nested native object only when it is present, or restored from a Parcel. In the stream,
 * each nested part is preceded by a flag byte (0 absent, 1 present) and its fields are written
 * inline by the part's own writeToParcel. The read and write orders here and in the three nested
 * classes must therefore agree.
 */
package com.baidu.hi.push.hicore.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.hicore.KickoutNotify_T;
import com.baidu.hi.hicore.LoginAckExtension_T;
import com.baidu.hi.hicore.LoginResult_T;
import com.baidu.hi.hicore.VerifyCode_T;

import java.util.Arrays;

public class LocalLoginResult implements Parcelable {

    public long logId = 0L;

    /**
     * 登录结果 - 获取：getAck_code
     */
    public long ackCode = 0L;

    /**
     * 获取：getImid
     */
    public String imid;

    /**
     * 服务器时间 - 获取：getServer_time
     */
    public String serverTime;

    /**
     * 获取：getFirst_use
     */
    public long firstUse = 0L;

    /**
     * 获取：getVisible_ip
     */
    public long visibleIp = 0L;

    /**
     * 获取：getBaiduer
     */
    public long baiduer = 0L;

    /**
     * 获取：getBaiduer_info
     */
    public long baiduerInfo = 0L;

    /**
     * 重定向domain - 获取：getDomain
     */
    public String domain;

    /**
     * 重定向端口 - 获取：getPort
     */
    public int port = 0;

    /**
     * 重定向次数
     */
    public long redirectTimes = 0L;

    /**
     * vcode字段 - 获取：getV_code
     */
    public LocalVerifyCode vCode = null;

    /**
     * 获取：getS4seed
     */
    public byte[] s4Seed = null;

    /**
     * 踢出通知 - 获取：getKickoutnotify
     */
    public LocalKickoutNotify kickoutNotify = null;
    /**
     * 登录ACK扩展信息 - 获取：getExt
     */
    public LocalLoginAckExtension loginAckExt = null;

    /**
     * Matches the field initializers: all numbers are zero and all references null.
     */
    public LocalLoginResult() {
        logId = 0;
        ackCode = 0;
        imid = null;
        serverTime = null;
        firstUse = 0 ;
        visibleIp = 0;
        baiduer = 0;
        baiduerInfo = 0;
        domain = null;
        port = 0;
        redirectTimes = 0;
        vCode = null;
        s4Seed = null;
        kickoutNotify = null;
        loginAckExt = null;
    }

    public LocalLoginResult(Parcel in) {
        logId = in.readLong();
        ackCode = in.readLong();
        imid = in.readString();
        serverTime = in.readString();
        firstUse = in.readLong();
        visibleIp = in.readLong();
        baiduer = in.readLong();
        baiduerInfo = in.readLong();
        domain = in.readString();
        port = in.readInt();
        redirectTimes = in.readLong();
        // Each nested object is gated by a flag byte; a non-zero value means its fields come next
        // and are read directly from the same Parcel.
        byte b = 0;
        b = in.readByte();
        if(b == 0){
            vCode = null;
        }else{
            vCode = new LocalVerifyCode(in);
        }

        // s4Seed has no flag byte because Parcel encodes a null array through its length.
        // createByteArray returns null for a null seed and an empty array for an empty one.
        s4Seed = in.createByteArray();

        b = in.readByte();
        if(b == 0){
            kickoutNotify = null;
        }else{
            kickoutNotify = new LocalKickoutNotify(in);
            // 所有字段都为空串时视为没有踢出通知
            if(("".equals(kickoutNotify.method)) && ("".equals(kickoutNotify.reason)) &&
                    ("".equals(kickoutNotify.fromPlat)) && ("".equals(kickoutNotify.clearAcc)) ){
                // The emptiness check ignores logId, so four empty strings with any logId still
                // yield null. After a round trip, a notification the sender held can therefore
                // arrive as none.
                kickoutNotify = null;
            }
        }

        b = in.readByte();
        if(b == 0){
            loginAckExt = null;
        }else{
            loginAckExt = new LocalLoginAckExtension(in);

        }
    }

    public LocalLoginResult(LoginResult_T loginResultT) {
        // A null source keeps the initializer defaults: zeros and null references.
        if (loginResultT == null) {
            return;
        }
        logId = loginResultT.getLogid();
        ackCode = loginResultT.getAck_code();
        imid = loginResultT.getImid();
        serverTime = loginResultT.getServer_time();
        firstUse = loginResultT.getFirst_use();
        visibleIp = loginResultT.getVisible_ip();
        baiduer = loginResultT.getBaiduer();
        baiduerInfo = loginResultT.getBaiduer_info();
        domain = loginResultT.getDomain();
        port = loginResultT.getPort();
        redirectTimes = loginResultT.getRedirect_times();
        // Each nested native object is wrapped only when non-null, so a missing part stays null
        // here and is later parceled with a 0 flag.
        VerifyCode_T tempVCodeT = loginResultT.getV_code();
        vCode = (null == tempVCodeT) ? null : new LocalVerifyCode(tempVCodeT);

        s4Seed = loginResultT.getS4seed();

        KickoutNotify_T tempKickoutNotifyT = loginResultT.getKickoutnotify();
        kickoutNotify = (null == tempKickoutNotifyT) ? null : new LocalKickoutNotify(tempKickoutNotifyT);

        LoginAckExtension_T tempAckExtT = loginResultT.getExt();
        loginAckExt = (null == tempAckExtT) ? null : new LocalLoginAckExtension(tempAckExtT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LocalLoginResult{" +
                "logId=" + logId +
                "ack_code=" + ackCode +
                ", imid='" + imid + '\'' +
                ", server_time='" + serverTime + '\'' +
                ", first_use=" + firstUse +
                ", visible_ip=" + visibleIp +
                ", baiduer=" + baiduer +
                ", baiduer_info=" + baiduerInfo +
                ", domain='" + domain + '\'' +
                ", port=" + port +
                ", redirect_times=" + redirectTimes +
                ", v_code=" + vCode +
                ", s4seed=" + Arrays.toString(s4Seed) +
                ", kickoutnotify=" + kickoutNotify +
                ", loginackext=" + loginAckExt +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(logId);
        dest.writeLong(ackCode);
        dest.writeString(imid);
        dest.writeString(serverTime);
        dest.writeLong(firstUse);
        dest.writeLong(visibleIp);
        dest.writeLong(baiduer);
        dest.writeLong(baiduerInfo);
        dest.writeString(domain);
        dest.writeInt(port);
        dest.writeLong(redirectTimes);
        if(vCode == null){
            dest.writeByte((byte) 0);
        }else {
            dest.writeByte((byte) 1);
            vCode.writeToParcel(dest, flags);
        }

        // Written unconditionally, unlike the nested objects; createByteArray in the Parcel
        // constructor is its counterpart.
        dest.writeByteArray(s4Seed);

        // A notification whose strings are all empty is still written with flag 1; the filtering
        // happens only when reading.
        if(kickoutNotify == null){
            dest.writeByte((byte) 0);
        }else {
            dest.writeByte((byte) 1);
            kickoutNotify.writeToParcel(dest, flags);
        }

        // loginAckExt comes last in the stream, so its variable-length layout, including the
        // optional session id, cannot shift any other field of this object.
        if(loginAckExt == null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte) 1);
            loginAckExt.writeToParcel(dest, flags);
        }
    }

    public static final Creator<LocalLoginResult> CREATOR = new Creator<LocalLoginResult>() {
        @Override
        public LocalLoginResult createFromParcel(Parcel source) {
            return new LocalLoginResult(source);
        }

        @Override
        public LocalLoginResult[] newArray(int size) {
            return new LocalLoginResult[size];
        }
    };
}
