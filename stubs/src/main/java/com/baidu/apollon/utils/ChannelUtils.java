// Stand-in for the wallet SDK's channel settings (com.baidu.apollon.utils.ChannelUtils): keeps the
// version text that requests would carry.
package com.baidu.apollon.utils;

public class ChannelUtils {
    private static String sdkVersion;

    public static void initBussinessParams(String version, boolean debug) {
        sdkVersion = version;
    }
}
