package com.baidu.hi.net;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CountTodoLoader
 * @Description: 统计待办数
 */
public class CountTodoLoader extends BaseInfoLoader {
    private final TaskListener task;

    public CountTodoLoader(Callback cb, TaskListener task) {
        relativeUrl = "appcenter/count/todo";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        setRequestType(2);
        addListener(cb);
        this.task = task;
        JSONObject json = new JSONObject();
        try {
            json.put("bdid", AccountManager.getInstance().getCurrentAccount().account);
            json.put("type", 2);
            // setParams is inside the try, so if a put throws, the loader keeps its default empty
            // params.
            setParams(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
