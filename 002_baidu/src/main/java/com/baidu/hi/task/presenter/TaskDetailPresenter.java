/*
 * Connects the to-do detail screen with TaskLogic. updateTask and createTask copy the screen's
 * values from ChangeableTask into an OATask and send it, and requestTaskDetail asks the server for
 * one task. RefreshListener receives the answers: a non-empty list goes to the activity task by
 * task, and an empty one shows its message as a toast. Both paths are posted to a main-looper
 * handler, so the activity is only touched on the main thread.
 */
package com.baidu.hi.task.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.task.TaskCallback;
import com.baidu.hi.task.TaskListener;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a to-do's edits from its detail screen to the server and brings the saved task back to
 * the screen. A server answer arrives on the screen's handler.
 */
public class TaskDetailPresenter {
    private static final String TAG = "TaskDetailPresenter";

    private final TaskDetailActivity activity;
    private final Context context;
    /**
     * Runs posted work on the main thread, whatever thread a reply arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TaskDetailPresenter(TaskDetailActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Sends the edits of an existing task; type tells the server which part changed (1 the
     * content and deadline, 3 the reminder). Nothing is sent when nothing changed.
     */
    public void updateTask(TaskDetailActivity.ChangeableTask changeable, int type) {
        // A null or unchanged task sends no request.
        if (changeable == null || !changeable.isChanged()) {
            return;
        }
        // The edit starts from the stored copy, so a task that is not in the local database cannot
        // be updated here.
        OATask task = TaskLogic.getInstance().getTaskById(changeable.getTaskId());
        if (task == null) {
            LogUtil.e(TAG, "updateTask: no stored task " + changeable.getTaskId());
            return;
        }
        task.title = changeable.getTitle();
        task.description = changeable.getDescription();
        task.remindTime = changeable.getRemindTime();
        task.endTime = changeable.getEndTime();
        // Removals are applied before additions on a copy of the stored recipients. For example,
        // stored [A, B] with removed [B] and added [C] gives [A, C].
        List<ContactsSelectSort> members = new ArrayList<>(task.recipients);
        members.removeAll(changeable.getRemovedContacts());
        members.addAll(changeable.getAddedContacts());
        // The edited list is passed as the members with no cc list; updateTaskFields then replaces
        // the task's recipients with it.
        TaskLogic.getInstance().updateTaskFields(task, members, null, type, new RefreshListener());
        // The flag is cleared when the request is sent, not when the reply comes, so a second call
        // before the reply sends nothing.
        changeable.setChanged(false);
    }

    /**
     * Creates the task on the server with the screen's reminder and deadline.
     */
    public void createTask(TaskDetailActivity.ChangeableTask changeable, OATask task) {
        // Only the reminder and deadline come from the screen; every other field is used as the
        // caller set it.
        task.remindTime = changeable.getRemindTime();
        task.endTime = changeable.getEndTime();
        TaskLogic.getInstance().createTask(task, new TaskCallback() {
            @Override
            public void onSuccess(OATask saved) {
                // Success is only logged; nothing here refreshes the screen.
                LogUtil.d(TAG, "task created: " + saved.taskId);
            }

            @Override
            public void onFailure(String error) {
                showFailure(error);
            }
        });
    }

    /**
     * Fetches the task from the server; the screen shows it once it is stored.
     */
    public void requestTaskDetail(long taskId) {
        // A taskId of 0 has no server task to fetch.
        if (taskId == 0) {
            return;
        }
        TaskLogic.getInstance().loadTaskById(taskId, new RefreshListener());
    }

    private void showFailure(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty message shows no toast.
                if (error != null && error.length() > 0) {
                    ToastUtil.showToast(error);
                }
            }
        });
    }

    private class RefreshListener implements TaskListener {
        @Override
        public void onRefreshTasks(final List<OATask> listInfo, boolean isReplace, String msg) {
            // TaskLogic reports a failure as an empty list, so its message is shown instead.
            if (listInfo == null || listInfo.isEmpty()) {
                showFailure(msg);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each task in the list is passed to the activity in order on the main thread.
                    for (OATask task : listInfo) {
                        activity.onRefreshTasks(task);
                    }
                }
            });
        }

        /**
         * This listener serves only detail loads and edits, so the finish, delete, remove and
         * resume answers are ignored.
         */
        @Override
        public void onFinishTasks(List<Long> listInfo, boolean success, String msg) {
        }

        @Override
        public void onDeleteTasks(List<Long> listInfo, boolean success, String msg) {
        }

        @Override
        public void onRemoveTasks(List<Long> listInfo, boolean success, String msg) {
        }

        @Override
        public void onResumeTasks(List<Long> listInfo, boolean success, String msg) {
        }
    }
}
