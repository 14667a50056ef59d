/*
 * Runs a network detection command sent in JSON and reports its result. runNetDetect reads "cmd",
 * registers a listener on NetManager that feeds onDetectResult, then starts netDetect.
 * onDetectResult stores the result and queues a report of the singleton on TaskExecutor.
 * getContent wraps the stored result as the "body" field under a common header and clears it.
 * detectResult is the state shared between the listener path and getContent.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.net2.NetStatusListener;

public class NetworkDetectionReport extends LocalLog {
    private final static String TAG = NetworkDetectionReport.class.getSimpleName();
    private static volatile NetworkDetectionReport instance;
    /**
     * Raw JSON string from the detector, put into the report as a string value; reset to null
     * after each getContent.
     */
    private String detectResult = null;

    private NetworkDetectionReport() {
        // empty
    }

    public static NetworkDetectionReport getInstance() {
        if (null == instance) {
            synchronized (NetworkDetectionReport.class) {
                if (null == instance) {
                    instance = new NetworkDetectionReport();
                }
            }
        }
        return instance;
    }

    /**
     * jsonObject must not be null. Without a "cmd" value nothing is registered or started.
     */
    public void runNetDetect(JSONObject jsonObject) {
        String cmdData = jsonObject.getString("cmd");
        if (null == cmdData) {
            LogUtil.d(TAG, "getNetworkDetectionJsonData: no cmd");
            return;
        }

        // Replaces any previous listener on NetManager, so results go to this instance from now
        // on.
        NetManager.getInstance().setNetStatusListener(new NetStatusListener() {
            public void reportNetStatus(String status) {
                onDetectResult(status);
            }
        });
        NetManager.getInstance().netDetect(cmdData);
    }

    public String getContent() {
        Context ctx = HiApplication.context;
        if (null == ctx) {
            return null;
        }
        JSONObject jsonHead = new JSONObject();
        JSONObject reportContent = new JSONObject();
        jsonHead.put("action", "cmd");
        jsonHead.put("client_version", this.ver);
        jsonHead.put("client_platform_id", this.platform);
        jsonHead.put("action_time", System.currentTimeMillis());

        // Falls back to an empty user id when no account is logged in.
        UserAccount userInfo = AccountManager2.getInstance().getUserInfo();
        Object userId;
        if (userInfo != null) {
            userId = userInfo.imid;
        } else {
            userId = "";
        }
        jsonHead.put("user_id", userId);
        jsonHead.put("apn", apn);
        jsonHead.put("corp_id", corpId);
        jsonHead.put("network_type", networkType);
        if (2 == networkType) {
            jsonHead.put("network_name", networkName);
        }
        jsonHead.put("app_status", appStatus);
        jsonHead.put("visible_ip", getVisibleIp());
        jsonHead.put("device", device);
        jsonHead.put("inner", getInner());
        jsonHead.put("device_imei", getImei());

        reportContent.put("head", jsonHead);
        reportContent.put("body", detectResult);
        // Cleared so a later getContent without a new result sends a null body.
        detectResult = null;
        return reportContent.toJSONString();
    }

    void onDetectResult(String jsonData) {
        LogUtil.d(TAG, "reportNetworkDetectionResult:" + jsonData);
        // Empty results are dropped without triggering a report.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        detectResult = jsonData;
        // Hands the report to the executor instead of running it on the listener's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().report(NetworkDetectionReport.getInstance());
            }
        });
    }
}
