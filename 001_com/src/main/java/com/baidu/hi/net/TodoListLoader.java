package com.baidu.hi.net;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: TodoListLoader
 * @Description: 获取代办列表
 */
public class TodoListLoader extends BaseInfoLoader {
    public int type;
    public boolean incrementalFlag;
    public TaskListener task;

    /**
     * Private, so every instance also gets a callback and a body.
     */
    private TodoListLoader() {
        relativeUrl = "appcenter/get/todolist";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        setRequestType(2);
    }

    public TodoListLoader(String account, int type, long timestamp, boolean incrementalFlag, Callback cb,
            TaskListener task) {
        this();
        addListener(cb);
        this.type = type;
        this.incrementalFlag = incrementalFlag;
        this.task = task;
        JSONObject json = new JSONObject();
        try {
            json.put("bdid", account);
            // type, last_update and incr are sent as strings, while num is sent as a number.
            json.put("type", String.valueOf(type));
            json.put("last_update", String.valueOf(timestamp));
            // The page size is fixed at 15, and incr is always sent as "1" whatever
            // incrementalFlag holds.
            json.put("num", 15);
            json.put("incr", String.valueOf(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setParams(json);
    }

}
