package com.baidu.hi.net;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.TaskListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ArchiveTodoLoader
 * @Description: 归档Loader
 */
public class ArchiveTodoLoader extends BaseInfoLoader {
    public List<Long> ids;
    public TaskListener task;
    private String account;

    public ArchiveTodoLoader() {
        relativeUrl = "appcenter/archive/todo";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        // Type 2 makes BaseInfoLoader.load attach the two x-td-client headers.
        setRequestType(2);
    }

    public ArchiveTodoLoader(String account, List<Long> ids, Callback callback, TaskListener task) {
        this();
        addListener(callback);
        this.account = account;
        this.ids = ids;
        this.task = task;
        JSONObject json = new JSONObject();
        JSONArray idArray = new JSONArray();
        // Ids keep list order, so an empty list sends an empty idlist array.
        for (int i = 0; i < ids.size(); i++) {
            idArray.put(ids.get(i));
        }
        try {
            // bdid is read from AccountManager's current account; the account argument is only
            // stored in the field.
            json.put("bdid", AccountManager.getInstance().getCurrentAccount().account);
            json.put("idlist", idArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only printed, so setParams still runs and the body may lack the later
        // field.
        setParams(json);
    }

}
