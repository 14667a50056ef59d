/*
 * Relays the end of a download to the web page. It copies taskID, fileID, code and error from the
 * native result map into a JSONObject and passes that to the JBCallback. The callback is called
 * even for a null or empty map, with an empty object in that case.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

/**
 * 下载回调
 */
final class DownloadCompleteCallback implements HiValueCallback<Map<String, Object>> {

    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * 结果回调
     */
    private final JBCallback completeCallBack;

    /**
     * constructor.
     *
     * @param owner
     * @param tempComplete
     */
    DownloadCompleteCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        completeCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        JSONObject result = new JSONObject();
        // For a present map, "code" is unboxed to int, so it must hold an Integer; missing string
        // keys read as null.
        if (input != null && input.size() > 0) {
            String taskID = (String) input.get("taskID");
            String fileID = (String) input.get("fileID");
            int code = (int) input.get("code");
            String error = (String) input.get("error");
            result.put("taskID", taskID);
            result.put("fileID", fileID);
            result.put("code", code);
            result.put("error", error);
        }
        if (completeCallBack != null) {
            LogUtil.d("NativeFileModule", "download complete: " + result.toString());
            completeCallBack.apply(result);
        }
    }
}
