/*
 * Turns an OkHttp probe outcome into a code for NetDetectorUtils.notifyDetectResult: 1 for any
 * response, 0 for a socket timeout, -1 for any other failure.
 */
package com.baidu.hi.utils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 探测返回回调
 */
final class NetDetectorCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {

        LogUtil.APSE("NetDetectorUtils", "startNetDetector::onFailure: "
                + e + "|" + e.getCause());
        if (e instanceof SocketTimeoutException) {
            // 当前连接失败的一种情况:连接超时
            NetDetectorUtils.notifyDetectResult(0);
        } else {
            // 其他情况
            NetDetectorUtils.notifyDetectResult(-1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        LogUtil.APSD("NetDetectorUtils",
                "startNetDetector::onResponse: " + response.protocol());
        // Any response reports 1, whatever its HTTP status code.
        NetDetectorUtils.notifyDetectResult(1);
    }
}
