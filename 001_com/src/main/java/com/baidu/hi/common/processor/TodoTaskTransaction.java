/*
 * Request that creates an OATask through TaskLogic. setCallback must be called first with a
 * TaskCallback, because execute passes the stored listener along, which is null if it was never
 * set.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.task.TaskCallback;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;

public class TodoTaskTransaction extends TransferRequest {

    private final OATask task;
    private TaskCallback todoListener;

    public TodoTaskTransaction(BaseMessage chatHolder, OATask oaTask) {
        super(chatHolder);
        task = oaTask;
    }

    @Override
    public void setCallback(Object callback) {
        todoListener = (TaskCallback) callback;
    }

    @Override
    public void execute() {
        TaskLogic.getInstance().createTask(task, todoListener);
    }

}
