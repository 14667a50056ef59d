/*
 * Central to-do logic shared by the screens. It stores tasks in the local database through
 * OATaskDBUtil and sends to-do requests through loader objects. Most loaders take this class as
 * their Callback and carry their own listener and ids, so onSuccess and onFailure identify a
 * request by its class and read those fields back from it. Create and update take a separate
 * route: sendSetTodo attaches its own Callback that parses the reply in onTaskSet and sends
 * failures to the shared onFailure. Local status changes are written only when the server replies
 * with ec 0. The class also formats times, holds the to-do count and notification entries, and
 * reports entry events.
 */
package com.baidu.hi.task.logics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.callback.Callback;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.OATaskDBUtil;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.net.ArchiveTodoLoader;
import com.baidu.hi.net.CountTodoLoader;
import com.baidu.hi.net.FinishTodoLoader;
import com.baidu.hi.net.RemoveTodoLoader;
import com.baidu.hi.net.ResumeTodoRequest;
import com.baidu.hi.net.SetTodoLoader;
import com.baidu.hi.net.ToDoListGetLoader;
import com.baidu.hi.net.TodoInfoLoader;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.TaskCallback;
import com.baidu.hi.task.TaskListener;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.models.ToDoDialogEntry;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.utils.CommonEventReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ReportManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 待办逻辑：本地存储（OATaskDBUtil）、发往应用中心的待办请求（SetTodoLoader、FinishTodoLoader 等，
 * 其结果由本类作为 Callback 接收并回给调用者的 TaskListener/TaskCallback）、时间显示、待办数与上报。
 * 待办不走长连接命令：服务端的待办提醒以消息（kind 74）到达，故注册到 ResponseDispatcher 的命令表为空。
 */
public class TaskLogic implements CommandListener, Callback {
    private static final String TAG = "TaskLogic";

    /**
     * volatile so that the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile TaskLogic instance;

    /** 最近一次进入待办的来源，上报事件时未给来源（-1）即用它 */
    private static int entrySource = -1;

    /**
     * Owned by the singleton; it is set only from a successful count reply in onSuccess.
     */
    private final TodoCounter todoCounter = new TodoCounter();

    public static TaskLogic getInstance() {
        if (instance == null) {
            synchronized (TaskLogic.class) {
                if (instance == null) {
                    instance = new TaskLogic();
                }
            }
        }
        return instance;
    }

    private TaskLogic() {
    }

    // ---------------------------------------------------------------- CommandListener

    @Override
    public List<String> getCommandNames() {
        // An empty list, so this listener registers for no commands.
        return new ArrayList<>();
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
    }

    // ---------------------------------------------------------------- local storage

    /** 存入或合并一条服务端下发的待办，返回本地行 id，失败为 -1 */
    public long saveTask(OATask task) {
        // Unlike insertTask, this does not write the row id back onto the task.
        return OATaskDBUtil.getInstance().upsertTask(task);
    }

    /** 存入一条本地待办，返回本地行 id，失败为 -1 */
    public long insertTask(OATask task) {
        long id = OATaskDBUtil.getInstance().upsertTask(task);
        // Only a real row id is written back; a failure (-1) leaves the task's previous taskDbId.
        if (id > -1) {
            task.taskDbId = id;
        }
        return id;
    }

    public OATask getTaskById(long taskId) {
        return OATaskDBUtil.getInstance().findByTaskId(taskId);
    }

    public OATask getTaskByLocalId(long localId) {
        return OATaskDBUtil.getInstance().findById(localId);
    }

    /** 删除本地（草稿）待办，不通知服务端 */
    public void deleteTaskLocal(OATask task) {
        if (task == null) {
            return;
        }
        // The local row id is preferred; without one, the row is matched by server id in the tid
        // column. If both are 0, nothing is deleted.
        if (task.taskDbId > 0) {
            OATaskDBUtil.getInstance().deleteById(task.taskDbId);
        } else if (task.taskId != 0) {
            OATaskDBUtil.getInstance().deleteWhere("tid=?", new String[]{Long.toString(task.taskId)});
        }
    }

    // ---------------------------------------------------------------- server operations

    public void createTask(OATask task) {
        createTask(task, null);
    }

    /** 新建（或按 taskId 更新）一条待办，结果回给 callback */
    public void createTask(OATask task, TaskCallback callback) {
        // Type 0 marks a plain create; a nonzero taskId still makes the server update that task.
        sendSetTodo(task, 0, callback);
    }

    /** 修改待办的内容、时间与成员；成员为 members 与 ccMembers 之和 */
    public void updateTaskFields(OATask task, List<ContactsSelectSort> members, List<ContactsSelectSort> ccMembers,
                                 int type, final TaskListener listener) {
        // The recipients are replaced, not merged. For example, members [A, B] and ccMembers [C]
        // give [A, B, C], and a null list adds nothing.
        task.recipients = new ArrayList<>();
        if (members != null) {
            task.recipients.addAll(members);
        }
        if (ccMembers != null) {
            task.recipients.addAll(ccMembers);
        }
        // Adapts the TaskCallback result to the listener: a success becomes a one-element list
        // with isReplace false, and a failure an empty list with the error text.
        sendSetTodo(task, type, new TaskCallback() {
            @Override
            public void onSuccess(OATask saved) {
                if (listener != null) {
                    listener.onRefreshTasks(Collections.singletonList(saved), false, null);
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) {
                    listener.onRefreshTasks(new ArrayList<OATask>(), false, error);
                }
            }
        });
    }

    private void sendSetTodo(final OATask task, int type, TaskCallback callback) {
        // The loader carries the callback, which onTaskSet and onFailure read back as
        // taskController to answer the caller.
        SetTodoLoader loader = new SetTodoLoader(type, callback);
        loader.setSelectSorts(task.recipients);
        JSONObject json = new JSONObject();
        try {
            json.put("bdid", currentAccount());
            // A taskId of 0 means a new task; otherwise tdid tells the server which task to
            // change.
            if (task.taskId != 0) {
                json.put("tdid", task.taskId);
            }
            json.put("title", task.title);
            json.put("content", task.description);
            // Milliseconds become whole seconds, truncated. For example, 1700000000999 becomes
            // 1700000000, and 0 stays 0, meaning none.
            json.put("deadline", task.endTime / 1000);
            json.put("remind_time", task.remindTime / 1000);
            json.put("src", task.src);
            json.put("target", task.target);
            JSONArray recipients = new JSONArray();
            if (task.recipients != null) {
                for (ContactsSelectSort sort : task.recipients) {
                    // Recipients that are null or have no id are skipped without notice.
                    if (sort != null && sort.getBaiduId() != null) {
                        recipients.put(sort.getBaiduId());
                    }
                }
            }
            json.put("recipients", recipients);
        } catch (JSONException e) {
            LogUtil.e(TAG, "sendSetTodo", e);
        }
        loader.setParams(json);
        // An anonymous Callback instead of this, so the success handler still has the local task
        // and its taskDbId. Failures go to the shared onFailure, whose SetTodoLoader branch
        // answers the callback.
        loader.addListener(new Callback() {
            @Override
            public void onSuccess(RequestTag tag, String data) {
                onTaskSet((SetTodoLoader) tag, task, data);
            }

            @Override
            public void onFailure(RequestTag tag, String errMsg) {
                TaskLogic.this.onFailure(tag, errMsg);
            }
        });
        loader.load(HiApplication.context);
    }

    /** 新建/修改的结果：成功则存下服务端给的待办并回给 taskController */
    private void onTaskSet(SetTodoLoader loader, OATask task, String data) {
        JSONObject json = null;
        try {
            // A null or non-JSON body leaves json null, which falls to the failure branch with the
            // raw data as the message.
            json = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            LogUtil.e(TAG, "onTaskSet", e);
        }
        // Success requires ec 0; a missing ec reads as -1 and counts as a failure.
        if (json != null && json.optInt("ec", -1) == 0) {
            JSONObject todo = json.optJSONObject("todo");
            if (todo != null) {
                // The server's copy replaces the local task but keeps its local row id, so
                // insertTask writes it into the same row rather than adding a new one.
                OATask saved = OATask.fromJson(todo);
                saved.taskDbId = task.taskDbId;
                task = saved;
            } else if (json.has("tdid")) {
                task.taskId = json.optLong("tdid");
            }
            // insertTask sets taskDbId on the task that is then handed to the callback.
            insertTask(task);
            if (loader.taskController != null) {
                loader.taskController.onSuccess(task);
            }
        } else if (loader.taskController != null) {
            // The message is em from the reply, null when em is missing, or the raw data when the
            // body was not JSON.
            loader.taskController.onFailure(json == null ? data : json.optString("em", null));
        }
    }

    public void loadTaskById(long taskId, TaskListener listener) {
        TodoInfoLoader loader = new TodoInfoLoader(listener);
        JSONObject json = new JSONObject();
        try {
            json.put("bdid", currentAccount());
            json.put("tdid", taskId);
        } catch (JSONException e) {
            LogUtil.e(TAG, "loadTaskById", e);
        }
        loader.setParams(json);
        loader.addListener(this);
        loader.load(HiApplication.context);
    }

    public void finishTasks(List<Long> ids, TaskListener listener) {
        // The ids and the listener ride on the loader and are read back in onSuccess or onFailure.
        new FinishTodoLoader(currentAccount(), ids, this, listener).load(HiApplication.context);
    }

    public void archiveTasks(List<Long> ids, TaskListener listener) {
        new ArchiveTodoLoader(currentAccount(), ids, this, listener).load(HiApplication.context);
    }

    public void deleteTasks(List<Long> ids, TaskListener listener) {
        new RemoveTodoLoader(currentAccount(), ids, this, listener).load(HiApplication.context);
    }

    public void resumeTask(OATask task, TaskListener listener) {
        new ResumeTodoRequest(task, this, listener).load(HiApplication.context);
    }

    /** 从上次的 last_update 起增量拉取待办列表，未到最新则接着拉 */
    public void refreshTasks() {
        // Each pass starts from the last_update stored in preferences and asks again until the
        // server says the list is latest. A failure ends the loop after logging it.
        new ToDoListGetLoader(PreferenceUtil.getTodoLastUpdate(), new ToDoListGetLoader.ToDoListCallback() {
            @Override
            public void onTodoListLoaded(boolean isLatest, List<Long> todoList) {
                if (!isLatest) {
                    refreshTasks();
                }
            }

            @Override
            public void onTodoListFailed(String errorMsg) {
                LogUtil.w(TAG, "refreshTasks failed: " + errorMsg);
            }
        }).load(HiApplication.context);
    }

    /** 同步待办：拉取列表并更新待办数 */
    public void syncTasks() {
        refreshTasks();
        new CountTodoLoader(this, null).load(HiApplication.context);
    }

    @Override
    public void onSuccess(RequestTag tag, String data) {
        JSONObject json;
        try {
            // A null or non-JSON body is handled as a failure, with the raw data as the message.
            json = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            onFailure(tag, data);
            return;
        }
        // ok is true only for ec 0; the listeners are called either way, with em as the message.
        boolean ok = json.optInt("ec", -1) == 0;
        String msg = json.optString("em", null);
        long now = System.currentTimeMillis();
        // The local statuses written on success are 4 for finish, 5 for archive, 6 for remove and
        // 0 for resume, each stamped with now. For example, finishing [11, 12] sets both rows to
        // 4.
        if (tag instanceof FinishTodoLoader) {
            FinishTodoLoader loader = (FinishTodoLoader) tag;
            if (ok) {
                updateStatus(loader.ids, 4, now);
            }
            if (loader.task != null) {
                loader.task.onFinishTasks(loader.ids, ok, msg);
            }
        } else if (tag instanceof ArchiveTodoLoader) {
            ArchiveTodoLoader loader = (ArchiveTodoLoader) tag;
            if (ok) {
                updateStatus(loader.ids, 5, now);
            }
            if (loader.task != null) {
                loader.task.onRemoveTasks(loader.ids, ok, msg);
            }
        } else if (tag instanceof RemoveTodoLoader) {
            RemoveTodoLoader loader = (RemoveTodoLoader) tag;
            if (ok) {
                updateStatus(loader.ids, 6, now);
            }
            if (loader.task != null) {
                loader.task.onDeleteTasks(loader.ids, ok, msg);
            }
        } else if (tag instanceof ResumeTodoRequest) {
            ResumeTodoRequest loader = (ResumeTodoRequest) tag;
            if (ok) {
                updateStatus(loader.ids, 0, now);
            }
            if (loader.taskListener != null) {
                loader.taskListener.onResumeTasks(loader.ids, ok, msg);
            }
        } else if (tag instanceof TodoInfoLoader) {
            TodoInfoLoader loader = (TodoInfoLoader) tag;
            List<OATask> tasks = new ArrayList<>();
            JSONObject todo = json.optJSONObject("todo");
            // On success the task is stored with saveTask and passed on as a one-element list;
            // otherwise the listener gets an empty list and em.
            if (ok && todo != null) {
                OATask task = OATask.fromJson(todo);
                saveTask(task);
                tasks.add(task);
            }
            if (loader.task != null) {
                loader.task.onRefreshTasks(tasks, false, msg);
            }
        } else if (tag instanceof CountTodoLoader) {
            // A reply that is not ok or has no count field leaves the counter as it was.
            if (ok && json.has("count")) {
                todoCounter.setCount(json.optInt("count"));
            }
        }
    }

    @Override
    public void onFailure(RequestTag tag, String errMsg) {
        LogUtil.w(TAG, "request failed: " + tag + " " + errMsg);
        // Each branch answers the request's own listener with success false; SetTodoLoader
        // failures arrive here through the wrapper set up in sendSetTodo.
        if (tag instanceof SetTodoLoader) {
            SetTodoLoader loader = (SetTodoLoader) tag;
            if (loader.taskController != null) {
                loader.taskController.onFailure(errMsg);
            }
        } else if (tag instanceof FinishTodoLoader) {
            FinishTodoLoader loader = (FinishTodoLoader) tag;
            if (loader.task != null) {
                loader.task.onFinishTasks(loader.ids, false, errMsg);
            }
        } else if (tag instanceof ArchiveTodoLoader) {
            ArchiveTodoLoader loader = (ArchiveTodoLoader) tag;
            if (loader.task != null) {
                loader.task.onRemoveTasks(loader.ids, false, errMsg);
            }
        } else if (tag instanceof RemoveTodoLoader) {
            RemoveTodoLoader loader = (RemoveTodoLoader) tag;
            if (loader.task != null) {
                loader.task.onDeleteTasks(loader.ids, false, errMsg);
            }
        } else if (tag instanceof ResumeTodoRequest) {
            ResumeTodoRequest loader = (ResumeTodoRequest) tag;
            if (loader.taskListener != null) {
                loader.taskListener.onResumeTasks(loader.ids, false, errMsg);
            }
        } else if (tag instanceof TodoInfoLoader) {
            TodoInfoLoader loader = (TodoInfoLoader) tag;
            if (loader.task != null) {
                loader.task.onRefreshTasks(new ArrayList<OATask>(), false, errMsg);
            }
        }
    }

    /**
     * A null list is ignored and null ids are skipped; each remaining id gets the same status and
     * time.
     */
    private void updateStatus(List<Long> ids, int status, long time) {
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            if (id != null) {
                OATaskDBUtil.getInstance().updateStatus(id, status, time);
            }
        }
    }

    private static String currentAccount() {
        return AccountManager.getInstance().getCurrentUser().account;
    }

    // ---------------------------------------------------------------- screens

    /** 打开待办详情；本地没有的待办按 id 打开，由详情页去取 */
    public void openTask(Context context, long taskId) {
        // A task not stored locally is opened as a bare OATask holding only the taskId.
        OATask task = getTaskById(taskId);
        if (task == null) {
            task = new OATask();
            task.taskId = taskId;
        }
        Intent intent = TaskDetailActivity.buildIntent(context, task);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the task a todo link points at, by the link's taskId query parameter. */
    public void openTask(Context context, String url) {
        long taskId;
        try {
            // A missing taskId gives null, and Long.parseLong(null) throws NumberFormatException,
            // as does a non-numeric value; both only log and return.
            taskId = Long.parseLong(Uri.parse(url).getQueryParameter("taskId"));
        } catch (NumberFormatException e) {
            LogUtil.w(TAG, "openTask: no valid taskId in " + url);
            return;
        }
        openTask(context, taskId);
    }

    /** 选择会话，把待办作为消息分享过去 */
    public void shareTaskToChat(Activity activity, OATask task) {
        if (activity == null || task == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The task goes to the share-target screen as a Parcelable under the key "task".
        bundle.putParcelable("task", task);
        ActivityLauncher.startShareTargetSelect(activity, null, bundle);
    }

    // ---------------------------------------------------------------- time labels

    /** 完整时间，如 2024-05-01 09:30 */
    public String formatTaskTime(long millis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and is never
        // shared here.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** 当天只显示时分，当年显示月日时分，其余显示完整时间 */
    public String formatTaskTimeLabel(long millis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String pattern;
        // The year is compared first because day of year repeats every year. A time from another
        // year gets the full pattern, one from an earlier day this year "MM-dd HH:mm", and one
        // from today "HH:mm".
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public String formatEndTime(long millis, Context context) {
        return formatTaskTimeLabel(millis, context);
    }

    /** 截止时间文案（task_format_end） */
    public String formatDeadline(long millis, Context context) {
        // The label from formatTaskTimeLabel is inserted into the task_format_end string resource.
        return context.getString(R.string.task_format_end, formatTaskTimeLabel(millis, context));
    }

    // ---------------------------------------------------------------- counter, dialogs, reports

    public TodoCounter getTodoCounter() {
        return todoCounter;
    }

    /** 未完成待办数，来自待办提醒消息或 count 请求 */
    public static class TodoCounter {
        /**
         * Both accessors synchronize on the counter, so a read on any thread sees the latest set.
         */
        private int count;

        public synchronized void setCount(int count) {
            this.count = count;
        }

        public synchronized int getCount() {
            return count;
        }
    }

    /** 待办提醒通知攒下的条目，同一待办只留最新一条；通知点开后整组交给主界面 */
    public static class DialogEntryCache {
        /**
         * One list shared process-wide; every access goes through a static synchronized method, so
         * the class lock guards it.
         */
        private static final ArrayList<ToDoDialogEntry> ENTRIES = new ArrayList<>();

        public static synchronized void addDialogEntry(ToDoDialogEntry entry) {
            if (entry == null) {
                return;
            }
            // The loop walks backwards so that removing an entry does not shift entries not yet
            // checked. For example, entries for tasks [5, 7, 5] plus a new entry for 5 become [7,
            // new 5].
            for (int i = ENTRIES.size() - 1; i >= 0; i--) {
                if (ENTRIES.get(i).getTaskId() == entry.getTaskId()) {
                    ENTRIES.remove(i);
                }
            }
            ENTRIES.add(entry);
        }

        public static synchronized ArrayList<ToDoDialogEntry> getDialogEntries() {
            // Returns a copy, so the caller can iterate while other threads add entries or clear
            // the list.
            return new ArrayList<>(ENTRIES);
        }

        /** The main screen took the entries over. */
        public static synchronized void clear() {
            ENTRIES.clear();
        }
    }

    /** 记下进入待办的来源（source 为 -1 不改），behavior 不为 -1 时上报该行为 */
    public static void updateEntrySource(int behavior, int source) {
        // The report uses the stored source after any update. For example, (2, 1) stores 1 and
        // reports (2, 1); a later (3, -1) reports (3, 1).
        if (source >= 0) {
            entrySource = source;
        }
        if (behavior >= 0) {
            report(behavior, entrySource);
        }
    }

    public static void recordTaskEvent(int behavior, int source) {
        updateEntrySource(behavior, source);
    }

    public static void reportTodoEvent(int behavior, int source) {
        updateEntrySource(behavior, source);
    }

    private static void report(final int behavior, final int source) {
        long uid = AccountManager.getInstance().getUid();
        ReportManager.getInstance().report(new CommonEventReport("todo", uid) {
            @Override
            protected com.alibaba.fastjson.JSONObject buildEventData() {
                com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                data.put("behavior", behavior);
                data.put("source", source);
                return data;
            }
        });
    }
}
