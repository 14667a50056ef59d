/*
 * Forwards a finished file task to the web page as a JSONObject holding fileID, taskID, code and
 * error taken from the native result map.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

/**
 * 文件完成回调callback
 */
final class FileModuleCompleteCallback implements HiValueCallback<Map<String, Object>> {

    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * result
     */
    private final JBCallback completeCallBack;

    /**
     * constructor.
     *
     * @param owner
     * @param tempComplete
     */
    FileModuleCompleteCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        completeCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        // There is no null check here, unlike DownloadCompleteCallback. The map must be non-null
        // and "code" must hold an Integer for the int unboxing. fileID, taskID and error may be
        // missing and are then stored as null.
        String fileID = (String)input.get("fileID");
        String taskID = (String)input.get("taskID");
        int code = (int)input.get("code");
        String error = (String)input.get("error");
        JSONObject result = new JSONObject();
        result.put("fileID", fileID);
        result.put("taskID", taskID);
        result.put("code", code);
        result.put("error", error);
        if (completeCallBack != null) {
            completeCallBack.apply(result);
        }
    }
}
