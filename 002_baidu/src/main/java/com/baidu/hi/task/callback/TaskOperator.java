/*
 * Routes task operations from callers to the TaskLogic singleton, and routes its results back to
 * one abstract callback. Each operation first checks the network; when it is down, the operation
 * shows a toast and returns. Otherwise it forwards to TaskLogic, always passing the same shared
 * TaskListener. That listener turns finish, delete, remove and resume results into
 * onTaskOperationFinished calls tagged "finish", "delete" or "resume", so a subclass handles every
 * outcome in one place. Refresh results are only logged.
 */
package com.baidu.hi.task.callback;

import android.support.annotation.Nullable;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.TaskListener;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务相关操作对外交互类
 */
public abstract class TaskOperator {

    /**
     * 完成以后无论成功失败，都通过这个方法给出提示
     */
    abstract void onTaskOperationFinished(@Nullable List<Long> taskList, final boolean isSuccess, @Nullable String msg, String op);

    /**
     * 刷新以后回调，交给实现者自己决定如何展现
     */
    abstract void onTasksRefreshed(List<OATask> tasks, final boolean isReplace, Object object);

    /**
     * One listener instance serves every call and keeps no per-call state, so results are told
     * apart by the op tag and the task id list.
     */
    private final TaskListener taskListener = new TaskListener() {

        //刷新回调
        @Override
        public void onRefreshTasks(List<OATask> listInfo, boolean isReplace, final String msg) {
            // Only logs; the refreshed list is not handed on to onTasksRefreshed here.
            LogUtil.d("TaskDataFinishedListener", "refreshTasks");
        }

        //完成回调
        @Override
        public void onFinishTasks(List<Long> listInfo, boolean success, String msg) {
            onTaskOperationFinished(listInfo, success, msg, "finish");
        }

        //删除回调
        @Override
        public void onDeleteTasks(List<Long> listInfo, boolean success, String msg) {
            onTaskOperationFinished(listInfo, success, msg, "delete");
        }

        @Override
        public void onRemoveTasks(List<Long> listInfo, boolean success, String msg) {
            // Removal reports under the same "delete" tag as deletion, so the op string alone
            // cannot tell the two apart.
            onTaskOperationFinished(listInfo, success, msg, "delete");
        }

        //恢复回调
        @Override
        public void onResumeTasks(List<Long> listInfo, boolean success, String msg) {
            onTaskOperationFinished(listInfo, success, msg, "resume");
        }

    };

    /**
     * 创建or更新任务
     */
    void createTask(long id, String content, String title, List<ContactsSelectSort> members, List<ContactsSelectSort> ccMembers
            , long endTime, long notifyTime, int type) {
        // Returning here means no listener callback fires for this call, so the toast is the only
        // feedback.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.alert_network_error);
            return;
        }
        OATask oaTask = new OATask();
        oaTask.recipients = new ArrayList<>();
        // The content argument becomes the task title, and the title argument becomes its
        // description.
        oaTask.title = content;
        oaTask.description = title;
        // getCurrentAccount() is dereferenced without a null check, so a logged-in account is
        // assumed.
        oaTask.creatorAccount = AccountManager2.getInstance().getCurrentAccount().account;
        oaTask.src = 1;
        oaTask.endTime = endTime;
        oaTask.remindTime = notifyTime;
        oaTask.taskId = id;
        oaTask.target = 1;
        TaskLogic.getInstance().updateTaskFields(oaTask, members, ccMembers, type, taskListener);
    }

    public void loadTask(long id){
        // No network check here, unlike the other operations; the result goes to the shared
        // listener.
        TaskLogic.getInstance().loadTaskById(id, taskListener);
    }

    /**
     * 完成任务
     */
    void deleteTask(OATask task) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.alert_network_error);
            return;
        }

        List<Long> list = new ArrayList<>();
        list.add(task.taskId);

        // The single task id is sent to finishTasks, so the result comes back through
        // onFinishTasks tagged "finish".
        TaskLogic.getInstance().finishTasks(list, taskListener);
    }

    /**
     * 删除或归档任务
     */
    void updateTaskStatus(OATask task) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.alert_network_error);
            return;
        }
        if (task.status == -1) {
            //删除本地草稿任务
            TaskLogic.getInstance().deleteTaskLocal(task);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast(R.string.alert_network_error);
                return;
            }
            if (task.status == 4) {
                //归档
                List<Long> list = new ArrayList<>();
                list.add(task.taskId);
                // Status 4 goes to archiveTasks; any other status that is not -1 is deleted
                // through deleteTasks.
                TaskLogic.getInstance().archiveTasks(list, taskListener);
            } else {
                //删除
                List<Long> list = new ArrayList<>();
                list.add(task.taskId);

                TaskLogic.getInstance().deleteTasks(list, taskListener);
            }
        }
    }

    /**
     * 恢复任务
     */
    public void updateTask(OATask task) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.alert_network_error);
            return;
        }

        // The whole task object is passed, unlike the id lists used for finish and delete; its
        // result returns via onResumeTasks tagged "resume".
        TaskLogic.getInstance().resumeTask(task, taskListener);
    }

}
