/*
 * Persists GroupAppMsgEntity records, message tasks keyed by taskid, in the group_app_msg table of
 * the group-app cache database. getInstance keeps one instance per signed-in user, built on the
 * shared GroupAppCacheSqlHelper, and BaseDao calls back into the converters here. A message's
 * dependencies are stored as text, and queryByDependency finds the messages whose dependency text
 * contains a given task id.
 */
package com.baidu.hi.group.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.group.bean.GroupAppMsgEntity;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupAppMsgDao extends GroupAppDaoBase {

    private final String[] columns = new String[] {"taskid", "agent_id", "data", "dependencies", "done_dependencies",
            "status", "resp_data", "container_agent_id"};

    public GroupAppMsgDao(String name) {
        super(name);
    }

    @Override
    protected SQLiteDatabase getWritableDb() {
        return getDbHelper().getDatabase();
    }

    public static GroupAppMsgDao getInstance() {
        GroupAppMsgDao groupAppMsgDBUtil = null;
        String uid = AccountManager.getInstance().getCurrentUserId();
        if (uid != null && !uid.isEmpty()) {
            // The composite key also goes to the constructor, from which the base derives the
            // database name; with no user id the method returns null.
            String name = uid + "_" + "GroupAppMsgDBUtil";
            groupAppMsgDBUtil = (GroupAppMsgDao) dbUtilMap.get(name);
            if (groupAppMsgDBUtil == null) {
                synchronized (GroupAppMsgEntity.class) {
                    groupAppMsgDBUtil = (GroupAppMsgDao) dbUtilMap.get(name);
                    if (groupAppMsgDBUtil == null) {
                        groupAppMsgDBUtil = new GroupAppMsgDao(name);
                        dbUtilMap.put(name, groupAppMsgDBUtil);
                    }
                }
            }
        }
        return groupAppMsgDBUtil;
    }

    protected GroupAppMsgEntity cursorToMsg(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        GroupAppMsgEntity msg = new GroupAppMsgEntity();
        msg.setAgentId(cursor.getInt(cursor.getColumnIndex("agent_id")));
        msg.setTaskId(cursor.getString(cursor.getColumnIndex("taskid")));
        msg.setData(cursor.getString(cursor.getColumnIndex("data")));
        msg.setDependencies(cursor.getString(cursor.getColumnIndex("dependencies")));
        msg.setDoneDependencies(cursor.getString(cursor.getColumnIndex("done_dependencies")));
        msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        // resp_data maps to the entity's extraInfo; container_agent_id is present once onCreate or
        // the version 1 upgrade has added it.
        msg.setExtraInfo(cursor.getString(cursor.getColumnIndex("resp_data")));
        msg.setContainerAgentId(cursor.getString(cursor.getColumnIndex("container_agent_id")));

        return msg;
    }

    protected ContentValues toContentValues(GroupAppMsgEntity msg) {
        ContentValues values = new ContentValues();
        // agent_id is put as a Long into the INTEGER column.
        values.put("agent_id", Long.valueOf(msg.getAgentId()));
        values.put("taskid", msg.getTaskId());
        values.put("data", msg.getData());
        values.put("dependencies", msg.getDependencies());
        values.put("done_dependencies", msg.getDoneDependencies());
        values.put("status", msg.getStatus());
        values.put("resp_data", msg.getExtraInfo());
        values.put("container_agent_id",msg.getContainerAgentId());
        return values;
    }

    @Override
    protected Object fromCursor(Cursor c) {
        return cursorToMsg(c);
    }

    @Override
    protected String getTableName() {
        return "group_app_msg";
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected ContentValues toContentValues(Object obj) {
        // The cast throws ClassCastException if anything other than a GroupAppMsgEntity is passed
        // in.
        return toContentValues((GroupAppMsgEntity) obj);
    }

    /**
     * 查询依赖当前taskId的所有消息
     */
    public List<GroupAppMsgEntity> queryByDependency(String id) {

        try {
            String sql = "select * from group_app_msg where dependencies like ?";

            LogUtil.d("GroupAppMsgDBUtil",
                    "query msg: " + sql + " | args: " + id);

            // LIKE with wildcards on both sides is a substring match: id 12 also matches
            // dependencies holding 123, and a % or _ inside id acts as a wildcard.
            String idStr = "%" + id + "%";
            return cursorToList(queryRaw(sql, new String[] { idStr}));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
