/*
 * Reports a new task's ID to the web page when the native side supplies it as an integer, putting
 * it under "taskID" as a number rather than a string.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

/**
 * 获取整型任务id
 */
final class FileModuleIntReadyCallback implements HiValueCallback {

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
    FileModuleIntReadyCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        readyCallBack = tempComplete;
    }

    /**
     * @param input 任务id
     */
    @Override
    public void call(Object input) {
        // The cast unboxes an Integer, so input must be a non-null Integer;
        // FileModuleReadyCallback is the variant for string IDs.
        int result = (int)input;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskID", result);
        if (readyCallBack != null) {
            readyCallBack.apply(jsonObject);
        }
    }
}
