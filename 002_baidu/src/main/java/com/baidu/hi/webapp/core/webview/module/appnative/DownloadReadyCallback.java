/*
 * Tells the web page that a download task exists by sending its ID, cast from the untyped input to
 * String, as {"taskID": ...} through the JBCallback, logging the reply first.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiValueCallback;

/**
 * 下载任务就绪
 */
final class DownloadReadyCallback implements HiValueCallback {


    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * result
     */
    private final JBCallback readyCallBack;

    /**
     * constructor.
     *
     * @param owner
     * @param tempComplete
     */
    DownloadReadyCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        readyCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Object input) {
        JSONObject result = new JSONObject();
        // A null input still triggers the callback, with an empty JSON object.
        if (input != null) {
            String taskID = (String) input;
            result.put("taskID", taskID);
        }
        if (readyCallBack != null) {
            LogUtil.d("NativeFileModule", "download ready: " + result.toString());
            readyCallBack.apply(result);
        }
    }
}
