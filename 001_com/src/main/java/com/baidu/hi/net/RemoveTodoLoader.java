package com.baidu.hi.net;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.TaskListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RemoveTodoLoader
 * @Description: 删除代办
 */
public class RemoveTodoLoader extends BaseInfoLoader {
    public List<Long> ids;
    public TaskListener task;

    public RemoveTodoLoader() {
        relativeUrl = "appcenter/remove/todo";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        setRequestType(2);
    }

    public RemoveTodoLoader(String account, List<Long> ids, Callback callback, TaskListener task) {
        this();
        this.ids = ids;
        addListener(callback);
        JSONObject json = new JSONObject();
        JSONArray idArray = new JSONArray();
        // Ids keep list order, so an empty list still sends an empty idlist array.
        for (int i = 0; i < ids.size(); i++) {
            idArray.put(ids.get(i));
        }
        try {
            json.put("bdid", account);
            json.put("idlist", idArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if a put threw, so the body may lack the idlist field.
        setParams(json);
        this.task = task;
    }

}
