/*
 * Builds one process-wide holder of the user agent and CUID taken from LuckyMoneyRiskParams. The
 * first getInstance call reads both values, and every later call returns the same values whatever
 * context it passes.
 */
package com.baidu.hi.luckymoney.channel.core.device;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.params.LuckyMoneyRiskParams;

/**
 * This device's user agent and CUID as the wallet channel reports them; read once per process.
 */
public class ChannelDeviceInfo {

    private static volatile ChannelDeviceInfo instance;

    private final String userAgent;
    private final String cuid;

    /**
     * The context is read only here and is not kept.
     */
    private ChannelDeviceInfo(Context context) {
        LuckyMoneyRiskParams params = LuckyMoneyRiskParams.fromContext(context);
        userAgent = params.getUserAgent();
        cuid = params.getCuid();
    }

    public static ChannelDeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking on the volatile field keeps two threads from both building an
            // instance.
            synchronized (ChannelDeviceInfo.class) {
                if (instance == null) {
                    instance = new ChannelDeviceInfo(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getCuid() {
        return cuid;
    }
}
