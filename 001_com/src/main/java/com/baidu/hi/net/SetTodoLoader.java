package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SetTodoLoader
 * @Description: 设置代办
 */
public class SetTodoLoader extends BaseInfoLoader {

    public long timestamp;
    public TaskCallback taskController;
    private int type;
    /**
     * Starts at 0; this class never changes it, so callers track the retries.
     */
    public int retryTime = 0; //重试次数
    
    /**
     * Starts as an empty list, but setSelectSorts can replace it with any list, including null.
     */
    private List<ContactsSelectSort> selectSorts;

    public SetTodoLoader() {
        selectSorts = new ArrayList<ContactsSelectSort>();
        relativeUrl = "appcenter/set/todo";
        method = RequestMethod.POST;
        baseUrl = Constant.APP_CENTER_BASE_URL;
        setRequestType(2);
    }

    /**
     * Each typed constructor runs the no-argument constructor first, so the URL, method and
     * headers are always set.
     */
    public SetTodoLoader(int type) {
        this();
        this.type = type;
    }

    public SetTodoLoader(int type, TaskCallback taskController) {
        this();
        this.type = type;
        this.taskController = taskController;
    }
    
    public List<ContactsSelectSort> getSelectSorts() {
        return selectSorts;
    }
    
    public void setSelectSorts(List<ContactsSelectSort> selectSorts) {
        this.selectSorts = selectSorts;
    }

}
