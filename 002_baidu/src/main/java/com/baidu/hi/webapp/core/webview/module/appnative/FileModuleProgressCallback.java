/*
 * Passes one progress update of a file task to the web page as {taskID, speed, progress}, with
 * every value read from the native map.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

/**
 * 文件进度回调
 */
final class FileModuleProgressCallback implements HiValueCallback<Map<String, Object>> {

    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * result
     */
    private final JBCallback progressCallBack;

    /**
     * constructor.
     *
     * @param owner
     * @param tempComplete
     */
    FileModuleProgressCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        progressCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        // Input must be non-null, "progress" must hold a Float and "speed" an Integer, because the
        // casts unbox them; a Double under "progress" throws ClassCastException.
        String taskID = (String)input.get("taskID");
        float progress = (float)input.get("progress");
        int speed = (int)input.get("speed");
        JSONObject result = new JSONObject();
        result.put("taskID", taskID);
        result.put("speed", speed);
        result.put("progress", progress);
        if (progressCallBack != null) {
            progressCallBack.apply(result);
        }
    }
}
