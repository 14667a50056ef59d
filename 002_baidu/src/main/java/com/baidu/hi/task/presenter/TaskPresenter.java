/*
 * Keeps a to-do list screen in step with the local task store and the server. Store reads run on
 * TaskExecutor, and their results reach the activity through runOnUi, which drops them once
 * destroy has been called. The first read is posted on the main-looper handler from the
 * constructor. Finish, restore and delete first check the network, then call TaskLogic with a
 * ListListener bound to the task. On success that listener edits the task in place and moves its
 * row; on a reported failure it reloads everything from the store.
 */
package com.baidu.hi.task.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.hi.db.OATaskDBUtil;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.TaskListener;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.TaskListActivity;
import com.baidu.hi.task.views.v2.config.TaskConfigFactory;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the to-do list from the local store for {@link TaskListActivity} and sends its finish,
 * restore and delete actions to the server; each answer updates the list on the UI thread.
 */
public class TaskPresenter {
    /**
     * Tag for the warning logged when a server action fails.
     */
    private static final String TAG = "TaskPresenterImpl";

    private final TaskListActivity activity;
    private final Context context;
    /**
     * Main-looper queue that carries the first load; destroy clears it, so a presenter destroyed
     * before that post runs never reads the store.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because destroy sets it on one thread while store reads and server answers check it
     * from others.
     */
    private volatile boolean destroyed;

    /**
     * The list is first read once the screen is built: the read is posted to the main thread,
     * which runs it after the activity's onCreate.
     */
    public TaskPresenter(TaskListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadTasks();
            }
        });
    }

    /**
     * Anything posted here is removed again by destroy.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Reads the open tasks in the chosen sort order; the show-finished button is added when a
     * finished task exists, and the finished tasks are read too while they are shown.
     */
    public void loadTasks() {
        // The three reads run off the main thread and are handed over in one UI post, so the open
        // list, the button and the finished section change together.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String orderBy = TaskConfigFactory.getInstance().getSortDescription();
                final List<OATask> current = OATaskDBUtil.getInstance().queryByStatus(orderBy);
                // Only whether some finished task exists is needed to decide on the show-finished
                // button.
                final boolean hasFinished = OATaskDBUtil.getInstance().getOneFinishedTask() != null;
                // The activity's flag is read on the worker thread; null means no finished list is
                // sent.
                final List<OATask> finished = activity.isShowFinished()
                        ? OATaskDBUtil.getInstance().getFinishedTasks() : null;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // A null read becomes an empty list, so the activity always gets a list to
                        // show.
                        activity.onDataOverride(current == null ? new ArrayList<OATask>() : current, hasFinished);
                        if (finished != null) {
                            activity.onExpandFinishedTask(finished);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the changes from the server; without a network the list shows that the sync failed.
     */
    public void sync() {
        if (!NetworkUtil.isNetworkAvailable()) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // The failure goes to the list, not to a toast as checkNetwork gives.
                    activity.onSyncFailed();
                }
            });
            return;
        }
        TaskLogic.getInstance().syncTasks();
    }

    public void finishTask(OATask task) {
        // Without a network the user gets a toast and no request is made; otherwise the answer
        // comes to the ListListener made for this task.
        if (!checkNetwork()) {
            return;
        }
        TaskLogic.getInstance().finishTasks(Collections.singletonList(task.taskId), new ListListener(task));
    }

    /**
     * Makes a finished task open again.
     */
    public void updateTask(OATask task) {
        if (!checkNetwork()) {
            return;
        }
        TaskLogic.getInstance().resumeTask(task, new ListListener(task));
    }

    /**
     * A local draft (status -1) is only removed here; a finished task is archived and any other
     * is deleted on the server.
     */
    public void deleteTask(final OATask task) {
        // Needs no network: the draft is removed from the store and its row dropped straight away,
        // with no server answer.
        if (task.status == -1) {
            TaskLogic.getInstance().deleteTaskLocal(task);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    activity.onTaskRemove(Collections.singletonList(task.taskId), true);
                }
            });
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        List<Long> ids = Collections.singletonList(task.taskId);
        // Status 4 is the status onFinishTasks gives a finished task. Both calls share one kind of
        // listener, so either answer is applied the same way.
        if (task.status == 4) {
            TaskLogic.getInstance().archiveTasks(ids, new ListListener(task));
        } else {
            TaskLogic.getInstance().deleteTasks(ids, new ListListener(task));
        }
    }

    /**
     * Reads the finished tasks off the main thread and shows them as the finished section.
     */
    public void expandFinishedTasks() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<OATask> finished = OATaskDBUtil.getInstance().getFinishedTasks();
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        activity.onExpandFinishedTask(finished);
                    }
                });
            }
        });
    }

    public void collapseFinishedTasks() {
        // An empty list hides the section; no store read is needed, and the activity is called on
        // the caller's thread.
        activity.onExpandFinishedTask(new ArrayList<OATask>());
    }

    public void destroy() {
        // Set first, so any read or answer still in flight is dropped in runOnUi.
        destroyed = true;
        // A null token removes every pending post and message, including the first load.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable()) {
            // The toast is shown on the calling thread.
            activity.showToast(R.string.alert_network_error);
            return false;
        }
        return true;
    }

    private void runOnUi(final Runnable runnable) {
        // Checked here to skip the post, and again when it runs, since destroy can come between
        // the two.
        if (destroyed) {
            return;
        }
        activity.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Applies one server answer about a task of the list.
     */
    private class ListListener implements TaskListener {
        /**
         * The list's own task object, whose status and finishTime are changed in place on success.
         */
        private final OATask task;

        ListListener(OATask task) {
            this.task = task;
        }

        /**
         * Returns false on success. Otherwise it logs, shows the server message if there is one,
         * reloads the list and returns true so the caller stops.
         */
        private boolean failed(boolean success, String msg) {
            if (success) {
                return false;
            }
            LogUtil.w(TAG, "task " + task.taskId + " failed: " + msg);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(msg);
            }
            // The list goes back to what the store holds, e.g. the icon of a task that did not
            // finish.
            loadTasks();
            return true;
        }

        @Override
        public void onRefreshTasks(List<OATask> listInfo, boolean isReplace, String msg) {
            // The given list is not used; the store is read again instead.
            loadTasks();
        }

        @Override
        public void onFinishTasks(final List<Long> listInfo, boolean success, String msg) {
            if (failed(success, msg)) {
                return;
            }
            task.status = 4;
            // The finish time comes from the device clock, not from the server's answer.
            task.finishTime = System.currentTimeMillis();
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // The row leaves the open list, and the show-finished button appears, since a
                    // finished task now exists. The task is then handed to the finished section
                    // with the current show-finished flag.
                    activity.onTaskRemove(listInfo, true);
                    activity.onUpdateMoreButton(true);
                    activity.onAddFinish(task, activity.isShowFinished());
                }
            });
        }

        @Override
        public void onDeleteTasks(final List<Long> listInfo, boolean success, String msg) {
            // A delete answer is handled exactly as a remove answer.
            onRemoveTasks(listInfo, success, msg);
        }

        @Override
        public void onRemoveTasks(final List<Long> listInfo, boolean success, String msg) {
            if (failed(success, msg)) {
                return;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    activity.onTaskRemove(listInfo, true);
                }
            });
        }

        @Override
        public void onResumeTasks(final List<Long> listInfo, boolean success, String msg) {
            if (failed(success, msg)) {
                return;
            }
            // The task is open again with no finish time before its row moves.
            task.status = 0;
            task.finishTime = 0;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // The row leaves the finished section and is added to the open list.
                    activity.onTaskRemove(listInfo, true);
                    activity.onAddCurrent(task, true);
                }
            });
        }
    }
}
