/*
 * Stand-in for the Baidu account (passport) SDK's SapiResult, which can't be had here: the result
 * code and message of one passport call. The stand-ins in com.baidu.sapi2 never reach the
 * passport service, so every result they hand out carries ERROR_CODE_NETWORK_UNAVAILABLE.
 */
package com.baidu.sapi2.result;

public class SapiResult {

    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = -201;
    public static final String ERROR_MSG_NETWORK_UNAVAILABLE = "网络连接失败，请检查网络设置";

    private int resultCode = ERROR_CODE_NETWORK_UNAVAILABLE;
    private String resultMsg = ERROR_MSG_NETWORK_UNAVAILABLE;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
