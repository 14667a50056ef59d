/*
 * Holds voice-call settings as static fields: timeouts, UDP ping parameters and the media server
 * list. Each field is read from PreferenceUtil under its key, with a built-in fallback, when the
 * class is first loaded. Later preference writes therefore do not reach these fields unless code
 * reassigns the public, non-final fields. Two private flags are exposed through getters, and the
 * override flag is what lets VoiceCallUtils skip its online and network checks.
 */
package com.baidu.hi.voice.utils;

import com.baidu.hi.common.PreferenceUtil;

public class VoiceConfig {

    private static boolean voipEnabled = false;
    private static boolean voipOverride = false;


    /**
     * PSTN正向呼叫的等待超时
     */
    public static long pstnForwardWaitTimeout = PreferenceUtil.getLong("voip_forward_pstn_wait_timeout", new long[]{10 * 1000});

    /**
     * Outgoing timeouts differ by call type: 30 * 1000 for a two-party call and 55 * 1000 for a
     * multi-party call.
     */
    public static long dualVoipOutcomingTimeout = PreferenceUtil.getLong("dual_voip_outcoming_timeout", new long[]{30 * 1000});

    public static long multiVoipOutcomingTimeout = PreferenceUtil.getLong("multi_voip_outcoming_timeout", new long[]{55 * 1000});
    /*
    * 发起pstn外呼后等待接通消息的超时
    * */
    public static long pstnOutcomingTimeout = PreferenceUtil.getLong("pstn_outcoming_timeout", new long[]{40 * 1000});
    /**
     * 双人语音通话来电超时
     */
    public static long dualVoipIncomingTimeout = PreferenceUtil.getLong("dual_voip_incoming_timeout", new long[]{35 * 1000});


    /**
     * 多人通话来电超时，默认60s。
     */
    public static long multiVoipIncomingTimeout = PreferenceUtil.getLong("multi_voip_incoming_timeout", new long[]{60 * 1000});


    /**
     * 多人通话只剩下自己时的超时
     */
    public static long multiVoipOnlyOneTimeout = PreferenceUtil.getLong("multi_voip_onlyone_timeout", new long[]{60 * 1000});

    /**
     * 本地发起呼叫后等待回执超时
     */
    public static long callingReceiptTimeout = PreferenceUtil.getLong("wait_calling_receipt_timeout", new long[]{20 * 1000});


    /**
     * 每次通话udp ping包的超时
     */
    public static long udpPingPkgTimeoutMs = PreferenceUtil.getLong("udp_ping_pkg_timeout_ms", new long[]{1000});

    /**
     * 每次通话udp包尝试最大次数
     */
    public static int udpPingPkgMaxNum = PreferenceUtil.getInt("udp_ping_pkg_max_num", 10);


    /**
     * udp ping端口列表
     */
    public static String udpPingPortList = PreferenceUtil.getString("udp_ping_port_list", "5001");

    /**
     * 客户端保存的媒体服务器IP列表
     */
    public static String mediaServerIpList = PreferenceUtil.getString("media_server_ip_list", "203.0.113.10,203.0.113.11,203.0.113.12");


    /**
     * 通话时，收发消息的超时时间
     */
    public static long clientMediaTimeout = PreferenceUtil.getLong("client_media_timeout", new long[]{15 * 1000});



    public static boolean isVoipEnabled() {
        return voipEnabled;
    }

    /**
     * Read by VoiceCallUtils.isCallAvailable and canUseVoice to bypass their connectivity checks.
     */
    public static boolean isVoipOverride() {
        return voipOverride;
    }


}
