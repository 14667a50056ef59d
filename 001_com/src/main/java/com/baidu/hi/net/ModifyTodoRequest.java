package com.baidu.hi.net;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.task.TaskListener;

import java.util.ArrayList;

public class ModifyTodoRequest extends BaseInfoLoader {
    public TaskListener taskListener;
    public int sortIndex;
    private ArrayList<ContactsSelectSort> selectedContacts = new ArrayList<>();

    public ModifyTodoRequest() {
        this.relativeUrl = "appcenter/modify/todo";
        this.method = RequestMethod.POST;
        this.baseUrl = Constant.APP_CENTER_URL;
        this.setRequestType(2);
    }

    /**
     * Chains to the no-argument constructor for the endpoint setup, then keeps the sort index and
     * listener for the caller.
     */
    public ModifyTodoRequest(int sort, TaskListener taskListener) {
        this();
        sortIndex = sort;
        this.taskListener = taskListener;
    }
}
