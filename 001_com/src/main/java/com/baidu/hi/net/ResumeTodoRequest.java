/*
 * Builds a POST that asks the app center to resume one task, sending the current account and the
 * task id as JSON parameters. The given callback becomes the response listener, while the task
 * listener is only stored for the caller.
 */
package com.baidu.hi.net;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.TaskListener;
import com.baidu.hi.task.models.OATask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 恢复任务请求。
 *
 */
public class ResumeTodoRequest extends BaseInfoLoader {
    public final List<Long> ids = new ArrayList<>();
    public final TaskListener taskListener;

    public ResumeTodoRequest(OATask task,
                             Callback callback, TaskListener taskListener) {
        ids.add(task.taskId);
        this.relativeUrl = "appcenter/resume/todo";
        this.method = RequestMethod.POST;
        this.baseUrl = Constant.APP_CENTER_URL;
        this.setRequestType(2);
        this.addListener(callback);
        this.taskListener = taskListener;
        JSONObject json = new JSONObject();
        try {
            json.put("bdid", AccountManager.getInstance().getCurrentUser().account);
            json.put("tdid", task.taskId);
            // setParams sits inside the try, so if either put fails the request goes out with no
            // parameters.
            setParams(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
