/*
 * Reads and writes group app records in the group_app table of a per-user database, mapping each
 * row to a GroupApp and back. getInstance keeps one DAO per signed-in user in the shared
 * dbUtilMap, built under a lock the first time it is asked for. Single saves go through saveApp,
 * and group syncs go through replaceAll, which runs in one transaction and updates rows matched by
 * agent and group before inserting unmatched ones. Both writers normalize the domain string and
 * push each app into GroupAppLogic's cache before writing; queries select by group, agent, robot
 * or status, and list queries sort by app_order.
 */
package com.baidu.hi.group.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupAppDao extends BaseDao {

    private final String tag = "GroupAppDBUtil";

    /**
     * The same names are written by toContentValues and read by cursorToGroupApp; a column added
     * to one of the three should be added to the others.
     */
    private final String[] columns = new String[]{"agent_id",
            "ea_app_agentid",
            "group_id",
            "name",
            "logo",
            "app_order",
            "ops",
            "extension",
            "status",
            "descriptions",
            "group_app_lm",
            "group_frame_url",
            "group_frame_url_param",
            "robot_imid",
            "mgr_url",
            "mgr_url_param",
            "last_update",
            "default_entry",
            "last_read",
            "unread_count",
            "group_contact_unread_count",
            "group_contact_last_read",
            "domain"};

    /**
     * 构造方法
     * @param name
     */
    public GroupAppDao(String name) {
        super(name);
    }

    /**
     * 获取DB部分字段，比如status extension等会变化的
     * @return
     */
    private ContentValues toBriefValues(GroupApp groupApp) {
        // Unlike toContentValues, this leaves out descriptions, group_app_lm, the frame URLs and
        // the mgr URLs. Because replaceAll updates existing rows with these values, those columns
        // are kept on the rewritten rows.
        ContentValues values = new ContentValues();
        values.put("agent_id", groupApp.getAgent_id());
        values.put("ea_app_agentid", groupApp.getApp_agent_id());
        values.put("group_id", groupApp.getGid());
        values.put("name", groupApp.getName());
        values.put("app_order", groupApp.getGroup_app_order());
        values.put("logo", groupApp.getLogo());
        values.put("status", groupApp.getStatus());
        values.put("ops", groupApp.getOps());
        values.put("extension", groupApp.getExtensionString());
        values.put("robot_imid", groupApp.getRobot_imid());
        values.put("last_update", groupApp.getLastUpdate());
        values.put("default_entry", groupApp.getDefault_entry());
        values.put("last_read", groupApp.getLastRead());
        values.put("unread_count", groupApp.getUnreadCount());
        values.put("group_contact_last_read", groupApp.getGroupContactLastRead());
        values.put("group_contact_unread_count", groupApp.getGroupContactUnreadCount());
        values.put("domain", groupApp.getDomain());
        return values;
    }

    public static GroupAppDao getInstance() {
        GroupAppDao groupAppDao = null;
        String uid = AccountManager.getInstance().getCurrentUserId();
        // With no signed-in user id the cache is skipped and null is returned, so callers must
        // handle a null DAO.
        if (uid != null && !uid.isEmpty()) {
            String name = uid + "_" + "GroupAppDBUtil";
            groupAppDao = (GroupAppDao) dbUtilMap.get(name);
            if (groupAppDao == null) {
                synchronized (GroupApp.class) {
                    // The second lookup inside the lock stops two threads that both missed the
                    // first check from building two DAOs for one user.
                    groupAppDao = (GroupAppDao) dbUtilMap.get(name);
                    if (groupAppDao == null) {
                        // 此处以uid本身构造
                        groupAppDao = new GroupAppDao(uid);
                        dbUtilMap.put(name, groupAppDao);
                    }
                }
            }
        }
        noOp(groupAppDao, uid, "GroupAppDBUtil");
        return groupAppDao;
    }

    public List<GroupApp> listEnabled() {
        // Status 1 marks an enabled app; replaceAll sets it for apps whose ops is 0, so those show
        // up here, sorted by app_order.
        return findList("status = ? ", new String[] { "1" }, "app_order");
    }

    /**
     * Reads the row the cursor already points at and does not move it, so the caller positions the
     * cursor; some names differ, e.g. ea_app_agentid to app_agent_id, group_id to gid,
     * descriptions to description.
     */
    public GroupApp cursorToGroupApp(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GroupApp groupApp = new GroupApp();
        groupApp.setAgent_id(cursor.getInt(cursor.getColumnIndex("agent_id")));
        groupApp.setApp_agent_id(cursor.getInt(cursor.getColumnIndex("ea_app_agentid")));
        groupApp.setGid(cursor.getLong(cursor.getColumnIndex("group_id")));
        groupApp.setName(cursor.getString(cursor.getColumnIndex("name")));
        groupApp.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
        groupApp.setGroup_app_order(cursor.getInt(cursor.getColumnIndex("app_order")));
        groupApp.setDescription(cursor.getString(cursor.getColumnIndex("descriptions")));
        groupApp.setGroup_frame_url(cursor.getString(cursor.getColumnIndex("group_frame_url")));
        groupApp.setGroup_frame_url_param(cursor.getString(cursor.getColumnIndex("group_frame_url_param")));
        groupApp.setMgr_url(cursor.getString(cursor.getColumnIndex("mgr_url")));
        groupApp.setMgr_url_param(cursor.getString(cursor.getColumnIndex("mgr_url_param")));
        groupApp.setGroup_app_lm(cursor.getLong(cursor.getColumnIndex("group_app_lm")));
        groupApp.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        groupApp.setOps(cursor.getInt(cursor.getColumnIndex("ops")));
        groupApp.setExtensionString(cursor.getString(cursor.getColumnIndex("extension")));
        groupApp.setRobot_imid(cursor.getLong(cursor.getColumnIndex("robot_imid")));
        groupApp.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
        groupApp.setDefault_entry(cursor.getInt(cursor.getColumnIndex("default_entry")));
        groupApp.setLastRead(cursor.getLong(cursor.getColumnIndex("last_read")));
        groupApp.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
        groupApp.setGroupContactLastRead(cursor.getLong(cursor.getColumnIndex("group_contact_last_read")));
        groupApp.setGroupContactUnreadCount(cursor.getInt(cursor.getColumnIndex("group_contact_unread_count")));
        groupApp.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
        return groupApp;
    }

    /**
     * 在指定群组中 按应用agent id查找应用
     */
    public GroupApp findByAppAgentAndGroup(long appAgentId, long gid) {
        return (GroupApp) findOneBySelection(" ea_app_agentid = ? AND group_id = ? ",
                new String[] { String.valueOf(appAgentId), String.valueOf(gid) }, null);
    }

    /**
     * 在指定群组中 查找机器人应用
     *
     * @param gid 群组id
     * @param robotImId 机器人im id
     * @return 返回群组应用
     */
    public GroupApp findByGroupAndRobot(long gid, long robotImId) {
        return (GroupApp) findOneBySelection(" group_id = ? AND robot_imid = ? ",
                new String[] { String.valueOf(gid), String.valueOf(robotImId) }, null);
    }

    @Override
    protected String getTableName() {
        return "group_app";
    }

    @Override
    protected ContentValues toContentValues(Object obj) {
        return toContentValues((GroupApp) obj);
    }

    /**
     * Writes every column, including descriptions, the URL columns and group_app_lm that
     * toBriefValues leaves out, so callers using it overwrite all of them.
     */
    protected ContentValues toContentValues(GroupApp groupApp) {
        ContentValues values = new ContentValues();
        values.put("agent_id", groupApp.getAgent_id());
        values.put("ea_app_agentid", groupApp.getApp_agent_id());
        values.put("group_id", groupApp.getGid());
        values.put("name", groupApp.getName());
        values.put("app_order", groupApp.getGroup_app_order());
        values.put("logo", groupApp.getLogo());
        values.put("ops", groupApp.getOps());
        values.put("extension", groupApp.getExtensionString());
        values.put("status", groupApp.getStatus());
        values.put("robot_imid", groupApp.getRobot_imid());
        values.put("descriptions", groupApp.getDescription());
        values.put("group_app_lm", groupApp.getGroup_app_lm());
        values.put("group_frame_url", groupApp.getGroup_frame_url());
        values.put("group_frame_url_param", groupApp.getGroup_frame_url_param());
        values.put("mgr_url", groupApp.getMgr_url());
        values.put("mgr_url_param", groupApp.getMgr_url_param());
        values.put("last_update", groupApp.getLastUpdate());
        values.put("default_entry", groupApp.getDefault_entry());
        values.put("last_read", groupApp.getLastRead());
        values.put("unread_count", groupApp.getUnreadCount());
        values.put("group_contact_last_read", groupApp.getGroupContactLastRead());
        values.put("group_contact_unread_count", groupApp.getGroupContactUnreadCount());
        values.put("domain", groupApp.getDomain());
        return values;
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    public Object fromCursor(Cursor cusor) {
        return cursorToGroupApp(cusor);
    }

    /**
     * 单个groupApp入库
     *
     * @param groupApp
     * @return true： 入库成功  false：入库失败
     */
    public boolean saveApp(GroupApp groupApp) {
        // A null app counts as success with nothing stored.
        if (groupApp == null) {
            return true;
        }
        // Strips brackets and quotes so a JSON-like list becomes a comma list: ["a.com","b.com"]
        // turns into a.com,b.com. getDomain must not return null here.
        groupApp.setDomain(groupApp.getDomain().replace("[","").replace("]", "").replace("\"", ""));
        // The cache is updated before the write, so it holds the app even when replaceEntity
        // reports failure.
        GroupAppLogic.getInstance().cacheApp(groupApp);
        return replaceEntity(groupApp);
    }

    public List<GroupApp> listByGroupId(long gid) {
        return findList("group_id = ?", new String[] { String.valueOf(gid) }, "app_order");
    }

    public boolean deleteByGroupId(long gid) {
        // Group id 0 is rejected without touching the database, and a delete matching no rows also
        // returns false, so false does not always mean an error.
        if (gid == 0) {
            return false;
        }

        int count = 0;
        try {
            SQLiteDatabase db = getDbHelper().getDatabase();
            count = db.delete(getTableName(), "group_id = ? ", new String[]{String.valueOf(gid)});
        } catch (Exception | Error e) {
            LogUtil.e(tag, e.getMessage());
            return false;
        }

        return count > 0;
    }

    /*
    * 按机器人和群更新整条记录（含未读消息数）
    * */
    public boolean updateByAgentAndGroup(GroupApp groupApp){
        // Uses the full value set, so every column, unread counts included, is replaced on rows
        // matching both the app's agent_id and its group id.
        ContentValues contentValues = toContentValues(groupApp);
        String whereClause = "agent_id=? and group_id=?";
        String[] whereArgs = new String[]{String.valueOf(groupApp.getAgent_id()),String.valueOf(groupApp.getGid())};
        LogUtil.d(tag, "updateUnreadCount: " + whereClause + ":" + Arrays.toString(whereArgs));
        return updateWhere(contentValues,whereClause,whereArgs);
    }

    // 根据机器人ID查找
    public GroupApp findByAgentId(int aid) {
        // Filters on agent_id alone, so when the same agent sits in several groups the match is
        // not tied to one group; findByAgentAndGroup narrows it.
        return (GroupApp) findOneBySelection(" agent_id = ?", new String[] { String.valueOf(aid) }, null);
    }

    /**
     * 查找机器人应用
     */
    public GroupApp findByAgentAndGroup(int aid, long gid) {
        return (GroupApp) findOneBySelection(" agent_id = ? AND group_id = ? ",
                new String[] { String.valueOf(aid), String.valueOf(gid)}, null);
    }

    /**
     * 批量入库同步群对应的机器人列表
     *
     * @param appList
     * @param gid  groupApp对应的群id
     * @return true： 入库成功  false：入库失败
     */
    public boolean replaceAll(List<GroupApp> appList, long gid) {
        // An empty or null list returns true before the database is opened.
        if (appList == null || appList.size() == 0) {
            return true;
        }
        SQLiteDatabase db = getDbHelper().getDatabase();
        // One transaction covers the whole list: any failure skips setTransactionSuccessful, so
        // endTransaction rolls back every row of this batch, while cacheApp calls already made for
        // earlier apps stay in the cache.
        db.beginTransaction();
        try {
            for (int i = 0; i < appList.size(); i++) {
                GroupApp groupApp = appList.get(i);
                // The gid argument overrides the app's own group, and the passed objects are
                // changed in place.
                groupApp.setGid(gid);
                // Example: an app with ops 0 and status 0 is stored with status 1, which
                // listEnabled then returns.
                if (groupApp.getOps() == 0) {
                    groupApp.setStatus(1);
                }
                groupApp.setDomain(groupApp.getDomain().replace("[","").replace("]", "").replace("\"", ""));
                GroupAppLogic.getInstance().cacheApp(groupApp);
                ContentValues briefValues = toBriefValues(groupApp);
                // Updating first keeps the stored values of columns toBriefValues leaves out; only
                // when no row matches agent_id and group_id is the brief row written by replace,
                // leaving those columns unset.
                int updated = db.update(getTableName(), briefValues, "agent_id = ? AND group_id = ? ",
                        new String[]{String.valueOf(groupApp.getAgent_id()), String.valueOf(gid)});
                if (updated == 0) {
                    db.replace(getTableName(), null, briefValues);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(tag, e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        // Rows of this group whose apps are missing from appList are not deleted; rows are only
        // updated or added.
        return true;
    }
}
