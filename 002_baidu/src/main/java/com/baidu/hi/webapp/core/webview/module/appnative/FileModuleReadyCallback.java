/*
 * Sends a newly created task's string ID to the web page as {"taskID": ...} via the JBCallback.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

/**
 * 获取任务id
 */
final class FileModuleReadyCallback implements HiValueCallback {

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
    FileModuleReadyCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        readyCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Object input) {
        // The untyped input is cast to String. A null input passes through and the page receives a
        // null taskID, while a non-String input throws ClassCastException.
        String taskID = (String)input;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskID", taskID);
        if (readyCallBack != null) {
            readyCallBack.apply(jsonObject);
        }
    }
}
