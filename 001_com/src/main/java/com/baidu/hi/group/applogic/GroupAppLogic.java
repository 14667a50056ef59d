/*
 * Keeps an in-memory cache of group apps shared across the process, keyed by group id and agent id
 * and backed by GroupAppDao. Lookups report through AppCallback: the cache is checked first, and
 * the database only on a miss. As a CommandListener, it takes the group-app-contacts response,
 * merges unread data into rows that already exist, stores new apps group by group, and saves the
 * server's last query time. The open* methods each settle on a URL and an optional data string,
 * and all of them finish in startHiApp, which builds the HiAppActivity_ intent.
 */
package com.baidu.hi.group.applogic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GroupAppContactsCommand;
import com.baidu.hi.bean.command.GroupAppContactsResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.db.GroupAppDao;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群应用：缓存、数据库查询、未读数同步（app:get_group_app_contacts）和打开群应用页面。
 */
public class GroupAppLogic implements CommandListener {
    private static final String TAG = "GroupAppLogic";
    /** GroupAppContactsCommand 读取的上次查询时间 */
    private static final String LAST_QUERY_TIME_KEY = "GroupAppLogic_get_group_app_contacts";

    /**
     * The field is volatile so that the double-checked getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile GroupAppLogic instance = null;

    /** 群应用缓存，key 为 gid:agentId */
    private final Map<String, GroupApp> cachedApps = new ConcurrentHashMap<String, GroupApp>();

    public interface AppCallback {
        void onSuccess(GroupApp app);

        void onFail();
    }

    private GroupAppLogic() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made under
     * the lock, stops two threads that both saw null from each creating one.
     */
    public static GroupAppLogic getInstance() {
        if (instance == null) {
            synchronized (GroupAppLogic.class) {
                if (instance == null) {
                    instance = new GroupAppLogic();
                }
            }
        }
        return instance;
    }

    /**
     * For example, gid 1001 with agentId 7 gives "1001:7". The int agentId in getCachedApp is
     * widened to long, so it produces the same digits and the same key as a long agent id of equal
     * value.
     */
    private static String key(long gid, long agentId) {
        return gid + ":" + agentId;
    }

    /**
     * A null app is ignored, so a DAO miss can be passed straight in. An app with the same gid and
     * agent id replaces the earlier entry.
     */
    public void cacheApp(GroupApp app) {
        if (app != null) {
            cachedApps.put(key(app.getGid(), app.getAgent_id()), app);
        }
    }

    public GroupApp getCachedApp(long gid, int agentId) {
        return cachedApps.get(key(gid, agentId));
    }

    public void clearCache() {
        cachedApps.clear();
    }

    /**
     * 重新从数据库载入可用的群应用
     */
    public void refreshCachedApps(boolean isAutoLogin) {
        LogUtil.d(TAG, "refreshCachedApps isAutoLogin: " + isAutoLogin);
        // The map is emptied before the reload so that apps the database no longer lists as
        // enabled drop out. isAutoLogin is only logged.
        cachedApps.clear();
        List<GroupApp> apps = GroupAppDao.getInstance().listEnabled();
        if (apps != null) {
            for (GroupApp app : apps) {
                cacheApp(app);
            }
        }
    }

    /**
     * 群被解散或退出后，移除该群的应用
     */
    public void removeGroup(long gid) {
        // Entries are matched on the app's own gid, not by parsing the key. Removing through the
        // values iterator is allowed on a ConcurrentHashMap while other threads write to it.
        Iterator<GroupApp> it = cachedApps.values().iterator();
        while (it.hasNext()) {
            if (it.next().getGid() == gid) {
                it.remove();
            }
        }
        GroupAppDao.getInstance().deleteByGroupId(gid);
    }

    /**
     * With a null callback the lookup simply has no listener. The caller has already cached the
     * result either way.
     */
    private static void answer(GroupApp app, AppCallback callback) {
        if (callback == null) {
            return;
        }
        if (app != null) {
            callback.onSuccess(app);
        } else {
            callback.onFail();
        }
    }

    /**
     * 按群和机器人imid从数据库查找
     */
    public void getAppFromDb(long gid, long robotImid, AppCallback callback) {
        // The app is cached under its own gid and agent id, not under robotImid, so a later
        // requestApp for that agent finds it in memory.
        GroupApp app = GroupAppDao.getInstance().findByGroupAndRobot(gid, robotImid);
        cacheApp(app);
        answer(app, callback);
    }

    public void getAppByAgentId(long agentId, AppCallback callback) {
        // The DAO takes an int, so the long is cast, and only its low 32 bits take part in the
        // lookup.
        GroupApp app = GroupAppDao.getInstance().findByAgentId((int) agentId);
        cacheApp(app);
        answer(app, callback);
    }

    /**
     * 先查缓存，再查数据库
     */
    public void requestApp(int agentId, long gid, AppCallback callback) {
        // A database miss leaves the cache unchanged and ends in onFail. The callback runs
        // synchronously on the caller's thread.
        GroupApp app = getCachedApp(gid, agentId);
        if (app == null) {
            app = GroupAppDao.getInstance().findByAgentAndGroup(agentId, gid);
            cacheApp(app);
        }
        answer(app, callback);
    }

    public void getAppWithCallback(long agentId, long gid, AppCallback callback) {
        // The agent id is narrowed to int here in the same way as in getAppByAgentId.
        requestApp((int) agentId, gid, callback);
    }

    /**
     * 向服务器查询群应用联系人（未读数）
     */
    public void sendGetAppContactsCommand() {
        // The reply comes back later through onResponse, not as a return value.
        NetManager.getInstance().send(new GroupAppContactsCommand());
    }

    @Override
    public List<String> getCommandNames() {
        List<String> commands = new ArrayList<String>();
        commands.add(GroupAppContactsCommand.getCommandKey());
        return commands;
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // Any other response type, or a null list, leaves the database, the cache and the stored
        // query time untouched.
        if (!(response instanceof GroupAppContactsResponse)) {
            return;
        }
        GroupAppContactsResponse contacts = (GroupAppContactsResponse) response;
        List<GroupApp> list = contacts.getList();
        if (list == null) {
            return;
        }
        GroupAppDao dao = GroupAppDao.getInstance();
        // New apps are grouped by gid so that replaceAll runs once per group with all of its new
        // apps.
        Map<Long, List<GroupApp>> newApps = new HashMap<Long, List<GroupApp>>();
        for (GroupApp item : list) {
            // 已有记录只更新未读信息，其它列保持不变；新的应用按群入库
            GroupApp app = dao.findByAgentAndGroup(item.getAgent_id(), item.getGid());
            // For example, items (gid 5, agent 1) already stored, plus (5, 2) and (6, 3) not
            // stored, give one update and newApps {5: [agent 2], 6: [agent 3]}.
            if (app == null) {
                if (!newApps.containsKey(item.getGid())) {
                    newApps.put(item.getGid(), new ArrayList<GroupApp>());
                }
                newApps.get(item.getGid()).add(item);
                continue;
            }
            app.setLastUpdate(item.getLastUpdate());
            app.setLastRead(item.getLastRead());
            app.setUnreadCount(item.getUnreadCount());
            app.setGroupContactLastRead(item.getGroupContactLastRead());
            app.setGroupContactUnreadCount(item.getGroupContactUnreadCount());
            // The database object, with its other columns kept, is the one cached, not the server
            // item.
            dao.updateByAgentAndGroup(app);
            cacheApp(app);
        }
        for (Map.Entry<Long, List<GroupApp>> group : newApps.entrySet()) {
            // New apps are not cached here. They reach the cache later through a lookup or
            // refreshCachedApps.
            dao.replaceAll(group.getValue(), group.getKey());
        }
        // The query time is saved only after every database write, and only for a non-null list.
        PreferenceUtil.putLong(LAST_QUERY_TIME_KEY, contacts.getLastQueryTime());
    }

    /**
     * A timeout changes nothing, so the stored query time keeps its previous value.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {
    }

    /**
     * 打开群应用页面
     */
    private void startHiApp(Context context, String url, String data, GroupApp app) {
        // A null context or app, or an empty URL, makes every open* method silently do nothing.
        if (context == null || app == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        if (data != null) {
            intent.putExtra("hi_app_data", data);
        }
        // The agent id goes into the extra as a String, while the gid goes in as a long.
        intent.putExtra("hiAppKey", "" + app.getAgent_id());
        intent.putExtra("hiGroupId", app.getGid());
        intent.putExtra("title", app.getName());
        intent.putExtra("is_root", true);
        intent.putExtra("type", 0);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openGroupAppUrl(Context context, String url, GroupApp app) {
        startHiApp(context, url, null, app);
    }

    /**
     * 打开群应用的群页面，data 交给页面
     */
    public void openGroupAppFrame(Context context, GroupApp app, String data) {
        if (app == null) {
            return;
        }
        // If the group frame URL is empty, startHiApp returns without opening anything.
        startHiApp(context, app.getGroup_frame_url(), data, app);
    }

    /**
     * 消息里的应用链接：内容是网址时打开该网址，否则作为数据打开群页面
     */
    public void openGroupAppByUrl(Context context, ActionItem item, GroupApp app) {
        String content = item == null ? null : item.getContent();
        // Content starting with "http", which also covers "https", opens as a URL. Anything else,
        // including a null item or null content, opens the group frame with that content as its
        // data.
        if (content != null && content.startsWith("http")) {
            openGroupAppUrl(context, content, app);
        } else {
            openGroupAppFrame(context, app, content);
        }
    }

    /**
     * 把选中的消息交给群应用的扩展点处理
     */
    public void openGroupAppWithMessages(Context context, GroupApp app, ChatMessage2[] messages,
                                         String extPoint, int order) {
        if (app == null) {
            return;
        }
        // The extension's action_url replaces the frame URL only when the extension, its args and
        // a non-empty action_url are all present.
        String url = app.getGroup_frame_url();
        GroupApp.Extension ext = app.getExtention(extPoint, order);
        if (ext != null && ext.getExt_args() != null && !TextUtils.isEmpty(ext.getExt_args().getAction_url())) {
            url = ext.getExt_args().getAction_url();
        }
        // The data has the form {"ext_point": extPoint, "msgs": [{"msgId", "fromId", "content"}]}.
        // Null messages give an empty array, and null entries are skipped.
        JSONObject data = new JSONObject();
        try {
            data.put("ext_point", extPoint);
            JSONArray msgs = new JSONArray();
            if (messages != null) {
                for (ChatMessage2 message : messages) {
                    if (message == null) {
                        continue;
                    }
                    JSONObject msg = new JSONObject();
                    msg.put("msgId", message.getMsgId());
                    msg.put("fromId", message.getFromId());
                    msg.put("content", message.getDisplayMsg());
                    msgs.put(msg);
                }
            }
            data.put("msgs", msgs);
        } catch (JSONException e) {
            // When a put fails, the error is logged and whatever was already built is still passed
            // on.
            LogUtil.e(TAG, "", e);
        }
        startHiApp(context, url, data.toString(), app);
    }
}
