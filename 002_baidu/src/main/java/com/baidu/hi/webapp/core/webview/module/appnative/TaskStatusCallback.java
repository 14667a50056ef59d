/*
 * Reports a task's status to the page as {taskID, code, error}. taskID is fixed at construction,
 * while code and error come from the native map when present. The reply is logged before it is
 * sent.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

/**
 * 获取任务状态
 */
final class TaskStatusCallback implements HiValueCallback<Map<String, Object>> {

    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * taskId
     */
    private final String taskID;

    /**
     * 结果回调
     */
    private final JBCallback completeCallback;

    /**
     * constructor.
     *
     * @param owner
     * @param taskID
     * @param completeBack
     */
    TaskStatusCallback(final NativeFileModule owner, String taskID, final JBCallback completeBack) {
        this.owner = owner;
        this.taskID = taskID;
        this.completeCallback = completeBack;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        // Defaults stand in for absent keys, so a map with neither key gives {taskID: "t1", code:
        // 0} with a null error for a task built with "t1". The map itself must be non-null, and a
        // present "code" must be an Integer.
        int code = 0;
        String error = null;
        if (input.containsKey("code")) {
            code = (int) input.get("code");
        }

        if (input.containsKey("error")) {
            error = (String) input.get("error");
        }
        JSONObject result = new JSONObject();
        result.put("taskID", taskID);
        result.put("code", code);
        result.put("error", error);

        if (completeCallback != null) {
            LogUtil.d("NativeFileModule", "task status complete: " + result.toString());
            completeCallback.apply(result);
        }
    }
}
