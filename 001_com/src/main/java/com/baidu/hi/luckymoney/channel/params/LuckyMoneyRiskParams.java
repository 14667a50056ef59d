/*
 * Gathers device-identifying strings (user agent, CUID, IMEI, IMSI, SIM serial) from an Android
 * Context into one snapshot; there are no setters, so only fromContext fills the fields and the
 * getters and toString read them back.
 */
package com.baidu.hi.luckymoney.channel.params;

import android.content.Context;

import com.baidu.hi.utils.DeviceInfoUtil.CuidProvider;
import com.baidu.hi.utils.DeviceInfoUtil.ImeiProvider;
import com.baidu.hi.utils.DeviceInfoUtil.ImsiProvider;
import com.baidu.hi.utils.DeviceInfoUtil.SimInfoProvider;
import com.baidu.hi.utils.LogUtil;

public class LuckyMoneyRiskParams {
    private String cuid;
    private String userAgent;
    private String imei;
    private String imsi;
    private String simSerialNum;

    /**
     * Reads the values in a fixed order inside one try block; if any provider throws, the
     * exception is logged and the partly filled object is still returned, so every field after the
     * failing call stays null. Example: if getIMEI throws, userAgent and cuid are set while imei,
     * imsi and simSerialNum remain null.
     */
    public static LuckyMoneyRiskParams fromContext(Context context) {
        LuckyMoneyRiskParams params = new LuckyMoneyRiskParams();
        try {
            params.userAgent = UserAgentBuilder.buildUserAgent(context);
            params.cuid = CuidProvider.getCUID(context);
            params.imei = ImeiProvider.getIMEI(context);
            params.imsi = ImsiProvider.getIMSI(context, false);
            params.simSerialNum = SimInfoProvider.getSimSerialNum(context);
        } catch (Exception e) {
            LogUtil.lme("LuckyMoneyRiskParams", "getInstanceFromContext", e);
        }
        return params;
    }

    public String getSimSerialNum() {
        return simSerialNum;
    }

    public String getCuid() {
        return cuid;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getUserAgent() {
        return userAgent;
    }



    @Override
    public String toString() {
        return "LuckyMoneyRiskParams{" +
                "cuid='" + cuid + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", simSerialNum='" + simSerialNum + '\'' +
                '}';
    }
}
