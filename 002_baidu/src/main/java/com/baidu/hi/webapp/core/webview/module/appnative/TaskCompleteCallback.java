/*
 * Reports the end of one known task to the page. The task ID comes from the constructor rather
 * than the native map, while code and error are read from the map. All three are sent together as
 * a JSONObject.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

final class TaskCompleteCallback  implements HiValueCallback<Map<String, Object>> {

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
    TaskCompleteCallback(final NativeFileModule owner, String taskID, final JBCallback completeBack) {
        this.owner = owner;
        this.taskID = taskID;
        this.completeCallback = completeBack;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        // Input must be non-null with an Integer under "code", and a missing "error" becomes null.
        // TaskStatusCallback is the variant that tolerates a missing code.
        int code = (int) input.get("code");
        String error = (String)input.get("error");

        JSONObject result = new JSONObject();
        result.put("taskID", taskID);
        result.put("code", code);
        result.put("error", error);

        if (completeCallback != null) {
            completeCallback.apply(result);
        }
    }
}
