package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.task.TaskListener;

/**
 * @ClassName: TodoInfoLoader
 * @Description: 获取代办数目信息
 */

public class TodoInfoLoader extends BaseInfoLoader {

    public TaskListener task;

    /**
     * Posts an empty JSON object unless a caller sets params.
     */
    public TodoInfoLoader() {
        relativeUrl = "appcenter/get/todoinfo";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        setRequestType(2);
    }

    public TodoInfoLoader(TaskListener task) {
        this();
        this.task = task;
    }
}
