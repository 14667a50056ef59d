/*
 * Probes the network with OkHttp. startNetDetector sends an asynchronous HEAD request and records
 * the outcome in the static netStatus, while isInternalNetwork makes a blocking GET and returns
 * whether it succeeded. netStatus starts at -1 and becomes 0 only when the response protocol is
 * quic. Any other response or a failure sets it to 1 and reports a LocalLog through
 * LocalLogReporter. Both probes share one client with 4-second connect, read and write timeouts.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.baidu.hi.entity.LocalLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetDetector {

    /**
     * Written on OkHttp's callback thread and read by getNetStatus from others, hence volatile. It
     * stays -1 until the first callback arrives.
     */
    private static volatile int netStatus = -1;

    private static final OkHttpClient client;

    static {
        client = new OkHttpClient.Builder()
                .connectTimeout(4000, TimeUnit.MILLISECONDS)
                .readTimeout(4000, TimeUnit.MILLISECONDS)
                .writeTimeout(4000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 获取网络状态
     */
    public static int getNetStatus() {
        return netStatus;
    }


    /**
     * 请求测试url地址检测网络
     * @param url 测试地址
     */
    public static void startNetDetector(String url) {

        LogUtil.APSD("NetDetectorUtils", "startNetDetector url: " + url);
        // Catches both null and empty URLs; netStatus is left as it was.
        if (TextUtils.isEmpty(url)) {
            LogUtil.APSE("NetDetectorUtils", "startNetDetector url is null.");
            return;
        }
        Request request = new Request.Builder()
                .head()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                LogUtil.APSE("NetDetectorUtils", "onFailure" +  e.getMessage());

                // 外网
                netStatus = 1;
                // A failed request, such as a timeout after 4 seconds, is treated the same as a
                // non-quic answer.
                LocalLog localLog = LocalLog.getInstance();
                localLog.addLog("Device isn't in internal network : " + e.getMessage());
                LocalLogReporter.getInstance().reportLocalLog(localLog);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.APSD("NetDetectorUtils", "onResponse protocol: " + response.protocol());
                // The Protocol enum name is lowercased before comparing, so Protocol.QUIC matches
                // and values such as HTTP_1_1 or HTTP_2 fall to the else branch.
                if ("quic".equals(response.protocol().name().toLowerCase())) {
                    // 内网
                    netStatus = 0;
                    LogUtil.APSD("NetDetectorUtils", "Device is in internal network!!!");
                } else {
                    // 外网
                    netStatus = 1;
                    LocalLog localLog = LocalLog.getInstance();
                    localLog.addLog("Device isn't in internal network");
                    LocalLogReporter.getInstance().reportLocalLog(localLog);
                }
            }
        });
    }

    /**
     * 同步请求测试地址，判断请求是否成功
     * @param url 测试地址
     * @return true of false
     */
    public static boolean isInternalNetwork(String url) {
        // execute blocks the calling thread until a response arrives or a timeout fires. An
        // IOException leaves b false, and netStatus is never touched here.
        boolean b = false;
        try {
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            b = response.isSuccessful();
            // The body is never read, and closing releases the connection back to the client's
            // pool.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (b) {
            return true;
        } else {
            LogUtil.APSD("NetDetectorUtils", "Device isn't in internal network!!");
            return false;
        }
    }

}
