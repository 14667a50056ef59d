package com.baidu.hi.net;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToDoListGetLoader extends BaseInfoLoader implements Callback {

    private final ToDoListCallback callback;
    private final int type;

    public interface ToDoListCallback{

        void onTodoListLoaded(boolean isLatest, List<Long> todoList);

        void onTodoListFailed(String errorMsg);
    }

    public ToDoListGetLoader(long lastUpdate, ToDoListCallback callback){
        this.callback = callback;
        this.relativeUrl = "appcenter/get/todolist";
        this.method = RequestMethod.POST;
        this.baseUrl = Constant.APP_CENTER_URL;
        this.setRequestType(2);
        this.addListener(this);
        // type is fixed at 2, matches the type parameter sent below, and is used only in log
        // lines.
        this.type = 2;
        JSONObject json = new JSONObject();
        try {
            json.put("bdid", AccountManager.getInstance().getCurrentUser().account);
            json.put("type", 2);
            json.put("last_update", lastUpdate);
            json.put("num", 200);
            json.put("incr", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called outside the try, so a failed put still sends the partly filled object.
        this.setParams(json);
    }

    /**
     * The server could not serve the list this time (ec 13000 or 13001); the request is dropped
     * and the stored last update kept, so the next load asks again from the same point.
     */
    private void onServerError() {
        LogUtil.e("ToDoListGetLoaderV2", "Task list server error, type:" + type);
    }

    @Override
    public void onFailure(RequestTag requestTag, String msg) {
        callback.onTodoListFailed(msg);
    }

    @Override
    public void onSuccess(RequestTag tag, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optInt yields 0 when ec is missing, so a reply without ec is handled as success.
            int errno = json.optInt("ec");
            switch (errno) {
                case 0:
                    long lastUpdate = json.has("last_update") ?
                            Long.parseLong(json.getString("last_update")) : 0;
                    // The flag is inverted for the callback: lastest 0 gives isLatest true, and a
                    // missing field (default 1) gives false.
                    int isLatest = json.has("lastest") ? json.getInt("lastest") : 1;
                    if (json.has("todolist")) {
                        JSONArray jsonArray = json.getJSONArray("todolist");
                        List<Long> todoTaskList = new ArrayList<>();
                        if(jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OATask todoTask = OATask.fromJson(jsonArray.getJSONObject(i));
                                // Null results from OATask.fromJson are skipped, so the id list
                                // can be shorter than the JSON array.
                                if(null != todoTask){
                                    todoTaskList.add(todoTask.taskId);
                                    long result = TaskLogic.getInstance().saveTask(todoTask);
                                    if (result > -1) {

                                    }
                                }
                            }
                            LogUtil.I("ToDoListGetLoaderV2", "Task refreshed success type:"
                                    + type + ",size:" + todoTaskList.size());
                        }
                        callback.onTodoListLoaded(0 == isLatest, todoTaskList);
                    }
                    PreferenceUtil.setTodoLastUpdate(lastUpdate);
                    break;
                case 13000:
                case 13001:
                    onServerError();
                    break;
                // Other ec values get no callback and no stored last update.
                default:
                    break;
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the callback gets neither success nor failure.
            LogUtil.e("ToDoListGetLoaderV2","onSuccess",e);
        }
    }
}
