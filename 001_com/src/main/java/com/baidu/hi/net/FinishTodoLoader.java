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
 * @ClassName: FinishTodoLoader
 * @Description: 完成待办
 */
public class FinishTodoLoader extends BaseInfoLoader {
    public List<Long> ids;
    public TaskListener task;

    public FinishTodoLoader() {
        relativeUrl = "appcenter/finish/todo";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        setRequestType(2);
    }

    public FinishTodoLoader(String account, List<Long> ids, Callback callback, TaskListener task) {
        this();
        addListener(callback);
        this.ids = ids;
        this.task = task;
        JSONObject json = new JSONObject();
        JSONArray idArray = new JSONArray();
        // Ids are copied in list order, so an empty list sends an empty idlist array.
        for (int i = 0; i < ids.size(); i++) {
            idArray.put(ids.get(i));
        }
        try {
            // Unlike the archive loader, bdid here is the account argument as passed.
            json.put("bdid", account);
            json.put("idlist", idArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a printed JSONException, so the body may lack idlist.
        setParams(json);
    }

}
