/*
 * A singleton that sits between web app pages, the network and the databases. A routed message is
 * sent as an AppMsgCommand, and its listener waits in routeListeners under the command's seq until
 * onResponse or onCommandTimeout takes it out; a success is also posted as an
 * AppRouteResponseEvent. Group apps are read through the GroupAppLogic cache and then GroupAppDao,
 * and loadedGroups keeps one map per open group chat between loadApps and release. File tasks are
 * stored in GroupAppFileDao, and their progress reaches pages through CallJsFunctionEvent under
 * callback names built from a prefix and the page's key.
 */
package com.baidu.hi.group.app;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.AppCenterReadAckCommand;
import com.baidu.hi.bean.command.AppMsgCommand;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.AppMsgRouteResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.bean.GroupAppMsgEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.http.TransferState;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.logic.UploadManager;
import com.baidu.hi.group.app.model.AppMessage;
import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.group.app.notify.Notifier;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.db.GroupAppDao;
import com.baidu.hi.group.db.GroupAppMsgDao;
import com.baidu.hi.group.otto.AppMsgPushEvent;
import com.baidu.hi.group.otto.AppRouteResponseEvent;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MatchUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps of groups as the web app pages use them: routing a page's message to its app
 * (app:msg_route) and handing the answer back, the read state of each group's apps, the app
 * messages pushed to the user and the tasks a page confirms.
 */
public class GroupAppManager implements CommandListener {

    private static final String TAG = "GroupAppManager";

    /**
     * volatile, so that under the double-checked locking in getInstance another thread never sees
     * a partly built instance.
     */
    private static volatile GroupAppManager instance;

    /** The names the pages' file functions are registered under, before their callback key. */
    private static final String UPLOAD_READY = "UPLOAD_FILE_READY_CALLBACK";
    private static final String UPLOAD_PROGRESS = "UPLOAD_FILE_PROGRESS_CALLBACK";
    private static final String UPLOAD_COMPLETION = "UPLOAD_FILE_COMPLETION_CALLBACK";
    private static final String FILE_CANCEL = "FILE_CANCEL";
    /**
     * FILE_TASK_STATUS and APP_MSG_STATUS are called without a callback key, in queryTaskStatus;
     * every other name here always has the page's key appended.
     */
    private static final String FILE_TASK_STATUS = "FILE_TASK_STATUS";
    private static final String APP_MSG_STATUS = "APP_MSG_STATUS_COMPLETE_CALLBACK";

    /** Who waits for the answer of each routed message, by the command's seq. */
    private final SparseArray<GroupAppRouteListener> routeListeners = new SparseArray<GroupAppRouteListener>();

    /** The apps of the group chats open now, by group id. */
    private final ConcurrentHashMap<Long, ConcurrentHashMap<Integer, GroupApp>> loadedGroups =
            new ConcurrentHashMap<Long, ConcurrentHashMap<Integer, GroupApp>>();

    /**
     * Hears how a routed app message fared: the app's answer, or the error code and text.
     */
    public interface GroupAppRouteListener {
        void onSuccess(String response);

        /**
         * Called with -1 and "timeout" when the command times out; otherwise it gets the server's
         * code, with the response data as the message.
         */
        void onError(int errorcode, String message);
    }

    private GroupAppManager() {
    }

    public static GroupAppManager getInstance() {
        if (instance == null) {
            synchronized (GroupAppManager.class) {
                if (instance == null) {
                    instance = new GroupAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the page's data to the app; the answer comes as an AppRouteResponseEvent with the
     * returned seq and to the listener.
     *
     * @return the seq of the message sent
     */
    public int routeAppMessage(long appId, String data, GroupAppRouteListener listener) {
        AppMsgCommand command = new AppMsgCommand(appId, data, PreferenceUtil.getDeviceId());
        // SparseArray is not thread-safe, so every access goes through this lock, as in
        // takeListener. The listener is stored before the command is sent, so an answer that
        // arrives at once still finds it.
        synchronized (routeListeners) {
            routeListeners.put(command.seq, listener);
        }
        // Passes this manager as the command's listener, so the answer or the timeout comes back
        // to onResponse or onCommandTimeout.
        return NetManager.getInstance().sendCommand(command, this);
    }

    @Override
    public List<String> getCommandNames() {
        List<String> commands = new ArrayList<String>();
        commands.add("app:msg_route");
        return commands;
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // Responses of any other type are ignored.
        if (!(response instanceof AppMsgRouteResponse)) {
            return;
        }
        AppMsgRouteResponse routeResponse = (AppMsgRouteResponse) response;
        // The listener is removed before the code is checked, so each seq is answered at most
        // once, whichever branch runs.
        GroupAppRouteListener listener = takeListener(routeResponse.seq);
        // Both 200 and 0 count as success. Any other code, such as 500, goes to onError with the
        // response data as the message, and no event is posted.
        if (routeResponse.code != 200 && routeResponse.code != 0) {
            if (listener != null) {
                listener.onError(routeResponse.code, routeResponse.data);
            }
            return;
        }
        // The event is posted before the listener is called, so subscribers that kept only the seq
        // returned by routeAppMessage also hear of the success.
        AppRouteResponseEvent event = new AppRouteResponseEvent();
        event.seq = routeResponse.seq;
        event.data = routeResponse.data;
        HiApplication.getInstance().postEvent(event);
        if (listener != null) {
            listener.onSuccess(routeResponse.data);
        }
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        // Taking the listener out means a response that arrives late for the same seq finds none.
        GroupAppRouteListener listener = takeListener(command.seq);
        if (listener != null) {
            listener.onError(-1, "timeout");
        }
    }

    /**
     * The get and the remove happen under one lock; an unknown seq gives null and leaves the array
     * unchanged.
     */
    private GroupAppRouteListener takeListener(int seq) {
        synchronized (routeListeners) {
            GroupAppRouteListener listener = routeListeners.get(seq);
            routeListeners.remove(seq);
            return listener;
        }
    }

    /**
     * The app of the group, from the cache or else the database.
     */
    public GroupApp getGroupApp(long gid, int agentId) {
        // The cache is tried first, and a database hit is then cached so the next call skips the
        // query. A miss in both returns null and nothing is cached.
        GroupApp app = GroupAppLogic.getInstance().getCachedApp(gid, agentId);
        if (app == null) {
            app = GroupAppDao.getInstance().findByAgentAndGroup(agentId, gid);
            if (app != null) {
                GroupAppLogic.getInstance().cacheApp(app);
            }
        }
        return app;
    }

    /**
     * The group's apps by agent id: those kept for its open chat, else as the database holds them.
     */
    public ConcurrentHashMap<Integer, GroupApp> getGroupApps(long gid) {
        // An open chat's map is returned itself, so callers share it and can change it. Otherwise
        // a fresh map is built from the database on each call, and each app is also put into the
        // GroupAppLogic cache.
        ConcurrentHashMap<Integer, GroupApp> loaded = loadedGroups.get(gid);
        if (loaded != null) {
            return loaded;
        }
        ConcurrentHashMap<Integer, GroupApp> apps = new ConcurrentHashMap<Integer, GroupApp>();
        List<GroupApp> list = GroupAppDao.getInstance().listByGroupId(gid);
        if (list != null) {
            for (GroupApp app : list) {
                // Keyed by agent id, so if two rows share an agent id the later one is kept.
                apps.put(app.getAgent_id(), app);
                GroupAppLogic.getInstance().cacheApp(app);
            }
        }
        return apps;
    }

    /**
     * Keeps the group's apps at hand while its chat is open.
     */
    public void loadApps(long gid) {
        // Removing the old entry first makes getGroupApps read the database instead of returning
        // the old map, so the open chat gets fresh rows.
        loadedGroups.remove(gid);
        loadedGroups.put(gid, getGroupApps(gid));
    }

    /**
     * Brings the open group chat's apps up to date with the server.
     */
    public void syncApps(long gid) {
        requestGroupApps(gid);
    }

    /**
     * The group's chat closed: its apps are no longer kept at hand.
     */
    public void release(long gid) {
        loadedGroups.remove(gid);
    }

    /**
     * A group chat is being opened from the group list: its apps are read again and brought up
     * to date.
     */
    public void refreshGroup(long gid) {
        // The local rows are loaded before the server request goes out, so the chat has its apps
        // before any answer arrives.
        loadApps(gid);
        requestGroupApps(gid);
    }

    /**
     * Asks the server for the state of the group apps (their unread counts); the answer updates
     * the saved apps and stores the new ones.
     */
    public void requestGroupApps(long gid) {
        LogUtil.d(TAG, "requestGroupApps: " + gid);
        // The gid only goes to the log; the command is sent without it.
        GroupAppLogic.getInstance().sendGetAppContactsCommand();
    }

    /**
     * Entering the group's chat reads what its apps posted there.
     */
    public void onEnterGroupChat(long gid) {
        List<GroupApp> list = GroupAppDao.getInstance().listByGroupId(gid);
        if (list == null) {
            return;
        }
        for (GroupApp app : list) {
            // Only apps with unread messages are touched, so entering a chat that is already read
            // sends no acknowledgements. Each such app is marked read up to its last update, for
            // example lastUpdate 500 makes the group contact's last read 500, and is acknowledged
            // on its own through updateGroupApp.
            if (app.getGroupContactUnreadCount() > 0) {
                app.setGroupContactUnreadCount(0);
                app.setGroupContactLastRead(app.getLastUpdate());
                updateGroupApp(app);
            }
        }
    }

    /**
     * Saves the app's read state and tells the server at once.
     */
    public void updateGroupApp(GroupApp app) {
        // In this order: database, cache, then a read acknowledgement built from the current uid,
        // the corp id and the app.
        GroupAppDao.getInstance().updateByAgentAndGroup(app);
        GroupAppLogic.getInstance().cacheApp(app);
        NetManager.getInstance().sendCommand(new AppCenterReadAckCommand(AccountManager.getInstance().getCurrentUid(),
                AccountManager.getInstance().getCorpId(), app));
    }

    /**
     * Saves the app's unread count; the server hears of it with the next updateGroupApp.
     */
    public void updateUnreadCount(long gid, int agentId, int unreadCount) {
        GroupApp app = getGroupApp(gid, agentId);
        // An app found neither in the cache nor in the database is skipped without any error.
        if (app == null) {
            return;
        }
        app.setUnreadCount(unreadCount);
        GroupAppDao.getInstance().updateByAgentAndGroup(app);
    }

    /**
     * A pushed message the open page has shown: its app is read up to it.
     */
    public void ackAppPushMsg(AppMessage message) {
        // The cast keeps the low 32 bits of appId as the agent id.
        GroupApp app = getGroupApp(message.gid, (int) message.appId);
        if (app == null) {
            return;
        }
        // max keeps lastUpdate from moving back when an older message is acknowledged, so a stored
        // 200 and a message at 150 leave 200. lastRead, however, is set to the message's time as
        // it is.
        app.setLastUpdate(Math.max(app.getLastUpdate(), message.lastUpdate));
        app.setLastRead(message.lastUpdate);
        app.setUnreadCount(0);
        updateGroupApp(app);
    }

    /**
     * A pushed message no open page showed: its app has one more unread message.
     */
    public void saveAppPushMsg(AppMessage message) {
        GroupApp app = getGroupApp(message.gid, (int) message.appId);
        if (app == null) {
            return;
        }
        app.setLastUpdate(Math.max(app.getLastUpdate(), message.lastUpdate));
        // Each call adds exactly one, so a message saved twice is counted twice; unlike
        // ackAppPushMsg, nothing is sent to the server.
        app.setUnreadCount(app.getUnreadCount() + 1);
        GroupAppDao.getInstance().updateByAgentAndGroup(app);
    }

    /**
     * Shows a pushed message that reminds the user (it carries a remind) as a notification.
     */
    public void showNotification(Activity activity, AppMsgPushEvent event) {
        AppMessage message = event.appPushMsg;
        // A null message also returns quietly.
        if (message == null || message.remind == null) {
            return;
        }
        AppNotification notification = new AppNotification();
        notification.title = message.remind.mTitle;
        notification.content = message.remind.mContent;
        notification.gid = message.gid;
        notification.agentId = message.appId;
        notification.data = message.mData;
        new Notifier(activity).showAppNotification(notification);
    }

    /**
     * Reads the notification a page asks for, a JSON object with the fields of AppNotification;
     * null when the text is no such object.
     */
    public AppNotification parseNotifyMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // fastjson copies matching JSON keys onto AppNotification's fields; any parse error,
            // such as text that is not JSON, is logged and becomes null.
            return JSON.parseObject(data, AppNotification.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "parseNotifyMessage: " + data, e);
            return null;
        }
    }

    /**
     * Uploads a file to the url of a page's app. The page hears of it under its callback key:
     * UPLOAD_FILE_READY_CALLBACK (the task id), UPLOAD_FILE_PROGRESS_CALLBACK (task id, error,
     * size, percent) and UPLOAD_FILE_COMPLETION_CALLBACK (task id, error, size, percent, reason).
     */
    public void uploadFile(String url, String filePath, int referenceCount, String callbackKey) {
        // The path is read only for the file's name and length; a missing file gives length 0, and
        // the upload is still queued.
        File file = new File(filePath);
        GroupAppFileEntity task = new GroupAppFileEntity();
        // The task id is a random UUID with its dashes removed, 32 hex characters. It is also the
        // key that findFileTask looks tasks up by.
        task.setTaskId(UUID.randomUUID().toString().replace("-", ""));
        task.setName(file.getName());
        task.setSize(file.length());
        task.setUrl(url);
        task.setFileStaticPath(filePath);
        // The callback key is stored in the filePath field, while the real path goes to
        // fileStaticPath.
        task.setFilePath(callbackKey);
        task.setReferenceCount(referenceCount);
        // 0 marks an upload; cancelTask and resumeTask branch on this value and treat any other
        // value as a download.
        task.setUploadOrDownload(0);
        GroupAppFileDao dao = GroupAppFileDao.getInstance();
        // Without the DAO the task is not saved, so later cancel, resume or status calls will not
        // find it, but the upload still starts.
        if (dao != null) {
            dao.replaceEntity(task);
        }
        // The page is given the task id, with 0 as the second value, before the upload starts, so
        // it can cancel or query by that id.
        CallJsFunctionEvent.callFunction(UPLOAD_READY + callbackKey, new Object[] {task.getTaskId(), 0});
        // The upload reports back through a PageUploadState bound to this callbackKey.
        UploadManager.getInstance().startUpload(task, new PageUploadState(callbackKey));
    }

    /**
     * Stops the upload or download task; a task that can't be found is reported to the page under
     * FILE_CANCEL and the callback key.
     */
    public void cancelTask(String taskId, String callbackKey) {
        GroupAppFileEntity task = findFileTask(taskId);
        if (task == null) {
            // A missing DAO or a null task id also lands here, because findFileTask gives null for
            // both.
            CallJsFunctionEvent.callFunction(FILE_CANCEL + callbackKey, "task not exist");
        } else if (task.getUploadOrDownload() == 0) {
            UploadManager.getInstance().finishTask(taskId);
        } else {
            // cancelFileDownloadByUrl is given the task id.
            HttpFileDownloadLogic.getInstance().cancelFileDownloadByUrl(taskId);
        }
    }

    /**
     * Goes on with a stopped upload or download task, the page hearing of it under the callback
     * key.
     */
    public void resumeTask(String taskId, String callbackKey) {
        GroupAppFileEntity task = findFileTask(taskId);
        if (task == null) {
            // A missing task is reported under FILE_CANCEL here too, not under a name of its own
            // for resume.
            CallJsFunctionEvent.callFunction(FILE_CANCEL + callbackKey, "task not exist");
        } else if (task.getUploadOrDownload() == 0) {
            // A new PageUploadState is built with the key given now, so progress goes to this key
            // even if the upload started under another.
            UploadManager.getInstance().resumeUpload(taskId, new PageUploadState(callbackKey));
        } else {
            HttpFileDownloadLogic.getInstance().resumeDownloadByUrl(taskId, true, "");
        }
    }

    /**
     * Tells the page how the task fares: a file task under FILE_TASK_STATUS (0 running, 1 done,
     * 2 failed, 3 gone), a routed message task under APP_MSG_STATUS_COMPLETE_CALLBACK.
     */
    public void queryTaskStatus(String taskId) {
        GroupAppMsgDao msgDao = GroupAppMsgDao.getInstance();
        // Message tasks are looked up first; a task id found among them is never checked as a file
        // task.
        GroupAppMsgEntity msg = msgDao == null ? null : (GroupAppMsgEntity) msgDao.get(taskId);
        if (msg != null) {
            com.alibaba.fastjson.JSONObject status = new com.alibaba.fastjson.JSONObject();
            status.put("taskID", taskId);
            status.put("status", msg.getStatus());
            status.put("data", msg.getExtraInfo());
            // The JSON text carries taskID, status and data, and the status is the stored value,
            // not translated as it is for file tasks.
            CallJsFunctionEvent.callFunction(APP_MSG_STATUS, status.toJSONString());
            return;
        }
        GroupAppFileEntity task = findFileTask(taskId);
        int status;
        // Stored file states are mapped to page states: missing or 3 gives 3, 1 gives 1, 4 gives
        // 2, and anything else, such as 0 or 2, gives 0.
        if (task == null || task.getStatus() == 3) {
            status = 3;
        } else if (task.getStatus() == 1) {
            status = 1;
        } else if (task.getStatus() == 4) {
            status = 2;
        } else {
            status = 0;
        }
        // Only the status number goes to the page, without the task id.
        CallJsFunctionEvent.callFunction(FILE_TASK_STATUS, status);
    }

    /**
     * Searches a page's list of people by the keyword, by name (its characters or their pinyin)
     * and mail, trying the fields the page names ("name", "email") in turn. Each person that
     * matches goes into the result by its place in the list, with the field that matched
     * (match_fields) and the places of the matched characters joined by '-' (match_indexs), at
     * most maxResultCount of them (no cap when it is 0 or less).
     */
    public void pinyinMatch(String keyword, List<String> names, List<String> mails, List<String> searchKeys,
                            Map<Integer, Map<String, String>> result, int maxResultCount) {
        // A null or empty keyword, or null names or fields, leaves result unchanged. mails may be
        // null, in which case the email field is skipped. result must not be null.
        if (TextUtils.isEmpty(keyword) || names == null || searchKeys == null) {
            return;
        }
        // The keyword is turned into code points once; each text is converted again for every
        // field tried.
        int[] filter = ContactDataLogic.toCodePoints(keyword);
        for (int i = 0; i < names.size(); i++) {
            // The cap is checked before each person, so this call never takes result past
            // maxResultCount; entries already in result count towards it.
            if (maxResultCount > 0 && result.size() >= maxResultCount) {
                return;
            }
            for (String key : searchKeys) {
                // Unknown field names give null and are skipped. When email is searched, mails
                // must be at least as long as names.
                String text = "name".equals(key) ? names.get(i)
                        : "email".equals(key) && mails != null ? mails.get(i) : null;
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                // MatchUtil.match fills this 51-slot buffer. The loop below stops at the first 0
                // and keeps the positions marked 2, so marks of 1, 2, 2, 0 give "1-2".
                byte[] marks = new byte[51];
                if (MatchUtil.match(ContactDataLogic.toCodePoints(text), filter, marks) != 0) {
                    StringBuilder indexes = new StringBuilder();
                    for (int k = 0; k < marks.length && marks[k] != 0; k++) {
                        if (marks[k] == 2) {
                            indexes.append(indexes.length() > 0 ? "-" : "").append(k);
                        }
                    }
                    Map<String, String> match = new HashMap<String, String>();
                    match.put("match_fields", key);
                    match.put("match_indexs", indexes.toString());
                    result.put(i, match);
                    // The first field that matches wins, so each person is recorded once, under
                    // that field.
                    break;
                }
            }
        }
    }

    private GroupAppFileEntity findFileTask(String taskId) {
        GroupAppFileDao dao = GroupAppFileDao.getInstance();
        // A missing DAO or a null id gives null, just as an unknown task does.
        return dao == null || taskId == null ? null : (GroupAppFileEntity) dao.get(taskId);
    }

    /**
     * Hands an upload's progress and end to the page that started it, and keeps its state.
     */
    private static final class PageUploadState implements TransferState {
        /**
         * The page's key, appended to the upload callback names.
         */
        private final String callbackKey;

        PageUploadState(String callbackKey) {
            this.callbackKey = callbackKey;
        }

        @Override
        public void onResult(GroupAppFileEntity task, int speed) {
            // Progress goes to the page as task id, 0, size and percent; percent is getProcess()
            // times 100 cut to an int, so 0.457 gives 45.
            CallJsFunctionEvent.callFunction(UPLOAD_PROGRESS + callbackKey, new Object[] {task.getTaskId(), 0,
                    (int) task.getSize(), (int) (task.getProcess() * 100)});
        }

        @Override
        public void onError(GroupAppFileEntity task) {
            GroupAppFileDao dao = GroupAppFileDao.getInstance();
            if (dao != null) {
                // Handles both outcomes: the task's state is saved first, then status 1 reports
                // error 0 and reason 0, and any other status reports error 1 and
                // HttpFileDownloadLogic.DOWN_LOAD_ERROR.
                dao.updateEntityByKey(task, task.getTaskId());
            }
            int error = task.getStatus() == 1 ? 0 : 1;
            int reason = task.getStatus() == 1 ? 0 : HttpFileDownloadLogic.DOWN_LOAD_ERROR;
            CallJsFunctionEvent.callFunction(UPLOAD_COMPLETION + callbackKey, new Object[] {task.getTaskId(), error,
                    (int) task.getSize(), (int) (task.getProcess() * 100), reason});
        }
    }

    /**
     * The page has the result of the message task: the task is done and forgotten.
     */
    public void confirmTask(String taskId) {
        GroupAppMsgDao dao = GroupAppMsgDao.getInstance();
        if (dao != null) {
            // Deletes every stored message row with this task id; an unknown id deletes nothing,
            // and a missing DAO skips the delete.
            dao.deleteWhere("taskid=?", new String[] {taskId});
        }
    }
}
