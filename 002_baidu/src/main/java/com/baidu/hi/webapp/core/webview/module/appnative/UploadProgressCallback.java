/*
 * Sends an upload progress update to the page as {taskID, speed, progress}, read from the native
 * map.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

final class UploadProgressCallback implements HiValueCallback<Map<String, Object>> {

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
    UploadProgressCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        progressCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        JSONObject result = new JSONObject();
        // A null map sends nothing, whereas ProgressCallback sends an empty object instead. A
        // given map must hold an Integer under "speed" and a Float under "progress" for the casts
        // to unbox.
        if (input != null) {
            String taskID = (String) input.get("taskID");
            int speed = (int) input.get("speed");
            float progress = (float)input.get("progress");
            result.put("taskID", taskID);
            result.put("speed", speed);
            result.put("progress", progress);
            // A null callback drops the update without error.
            if (progressCallBack != null) {
                progressCallBack.apply(result);
            }
        }
    }
}
