/*
 * Stores agent records for the current user in the pubaccounts SQLite table and keeps
 * PublicAccountCache in step with every write. Each entity write first puts the AgentInfo into the
 * cache, and each column-level update or delete first evicts the affected ids; the matching
 * BaseDao method then does the table work. The Object-typed BaseDao hooks are overridden to cast
 * to AgentInfo and route into the typed save, insert and conversion methods here, so both entry
 * forms get the same cache handling. readEntity and toContentValues define how AgentInfo fields
 * map to the table's columns.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.cache.PublicAccountCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.kx.util.UtilPinyin;

import java.util.List;

/**
 * Description: 公众号信息表
 */
public class PublicAccountDBUtil extends BaseDao {

    /**
     * Private so instances come only from getInstance, one per user id.
     */
    private PublicAccountDBUtil(final String userId) {
        super(userId);
    }

    /**
     * Looks up the per-user instance under the key "<uid>_PublicAccountDBUtil" in the shared
     * dbUtilMap. It uses double-checked locking on the class, so threads racing on first use
     * create just one instance. With a null or empty current user id nothing is looked up or
     * created, and util is still null when it reaches the return.
     */
    public static PublicAccountDBUtil getInstance() {
        PublicAccountDBUtil util = null;
        String uid = AccountManager.getInstance().getCurrentUserId();
        if (uid != null && !uid.isEmpty()) {
            String key = uid + "_" + "PublicAccountDBUtil";
            util = (PublicAccountDBUtil) dbUtilMap.get(key);
            if (util == null) {
                synchronized (PublicAccountDBUtil.class) {
                    // The second lookup inside the lock catches an instance that another thread
                    // stored between the first check and taking the lock.
                    util = (PublicAccountDBUtil) dbUtilMap.get(key);
                    if (util == null) {
                        util = new PublicAccountDBUtil(uid);
                        dbUtilMap.put(key, util);
                    }
                }
            }
        }
        noOp(util, uid, "PublicAccountDBUtil");
        return util;
    }

    @Override
    protected String getTableName() {
        return "pubaccounts";
    }

    @Override
    protected String[] getColumns() {
        // These are the stored column names, and several differ from the AgentInfo fields they
        // hold, so readEntity and toContentValues are the reference for the mapping.
        String[] col = {"_id", "name", "timestamp", "head_url", "verify_info", "block", "sequnce", "func",
                "menu", "profile", "description", "msg_read_sbmi", "last_update", "lm", "agent_id",
                "corp_id", "sort_pinyin", "temp_validate", "block_scheme", "followed"};
        return col;
    }

    /**
     * Builds an AgentInfo from the cursor's current row. Each column is looked up by name, so the
     * order of columns in the query does not matter. The cursor is neither moved nor closed here.
     */
    public AgentInfo readEntity(Cursor cursor) {
        AgentInfo agentInfo = new AgentInfo();
        agentInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        agentInfo.setRelation(cursor.getInt(cursor.getColumnIndex("timestamp")));
        agentInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        agentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
        agentInfo.setAvatar(cursor.getString(cursor.getColumnIndex("head_url")));
        agentInfo.setVerifyInfo(cursor.getString(cursor.getColumnIndex("verify_info")));
        agentInfo.setBlock(cursor.getInt(cursor.getColumnIndex("block")));
        agentInfo.setPermission(cursor.getInt(cursor.getColumnIndex("block_scheme")));
        agentInfo.setOrder(cursor.getInt(cursor.getColumnIndex("sequnce")));
        agentInfo.setAbility(cursor.getInt(cursor.getColumnIndex("func")));
        agentInfo.setMenuJson(cursor.getString(cursor.getColumnIndex("menu")));
        agentInfo.setFormJson(cursor.getString(cursor.getColumnIndex("profile")));
        agentInfo.setActiveTime(cursor.getLong(cursor.getColumnIndex("msg_read_sbmi")));
        agentInfo.setUpdateTime(cursor.getInt(cursor.getColumnIndex("last_update")));
        agentInfo.setLm(cursor.getLong(cursor.getColumnIndex("lm")));
        agentInfo.setAgentId(cursor.getLong(cursor.getColumnIndex("agent_id")));
        agentInfo.setCorpId(cursor.getLong(cursor.getColumnIndex("corp_id")));
        agentInfo.setHomeUrl(cursor.getString(cursor.getColumnIndex("sort_pinyin")));
        agentInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("temp_validate")));
        // Only a stored 1 reads as followed; 0 or any other value reads as not followed, matching
        // the 1/0 that toContentValues writes.
        boolean followed = cursor.getInt(cursor.getColumnIndex("followed")) == 1;
        agentInfo.setFollowed(followed);
        return agentInfo;
    }

    @Override
    public boolean updateById(final ContentValues value, final String columnName, final long id) {
        // A partial column update would leave the cached entity stale, so it is evicted rather
        // than patched, and the next read has to come from the table.
        PublicAccountCache.getInstance().remove(id);
        return super.updateById(value, columnName, id);
    }

    @Override
    public boolean updateByKey(final ContentValues value, final String columnName, final String key) {
        // The key is evicted only when it parses as a nonzero long. "42" evicts id 42, "0" evicts
        // nothing, and "abc" prints the NumberFormatException and evicts nothing. The table update
        // runs in every case.
        long id = 0;
        try {
            id = Long.parseLong(key);
            if (id != 0) {
                PublicAccountCache.getInstance().remove(id);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return super.updateByKey(value, columnName, key);
    }

    @Override
    public boolean updateWhere(final ContentValues value, final String whereClause, final String[] whereArgs) {
        // Every where argument that parses to a nonzero long is treated as an id and evicted,
        // whatever column whereClause tests; for {"42", "abc"} only 42 is evicted. id is reset to
        // 0 for each argument, so a failed parse never reuses the previous id.
        for (String key : whereArgs) {
            long id = 0;
            try {
                id = Long.parseLong(key);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (id != 0) {
                PublicAccountCache.getInstance().remove(id);
            }
        }

        return super.updateWhere(value, whereClause, whereArgs);
    }

    /**
     * The full entity goes into the cache before the table update, so the cache holds it whatever
     * the update returns.
     */
    public boolean saveWithId(final AgentInfo value, final long id) {
        PublicAccountCache.getInstance().put(value);
        return super.updateEntityById((Object) value, id);
    }

    public boolean saveWithKey(AgentInfo value, String key) {
        PublicAccountCache.getInstance().put(value);
        return super.updateEntityByKey((Object) value, key);
    }

    public boolean saveToTable(String fTableName, AgentInfo value, long id) {
        PublicAccountCache.getInstance().put(value);
        // Calls the BaseDao implementation directly, because this class's updateWithKey override
        // would loop back into saveToTable.
        return super.updateWithKey(fTableName, value, id);
    }

    /**
     * Routes the untyped BaseDao entry point through saveToTable so the cache is filled too. value
     * must be an AgentInfo, or the cast throws ClassCastException.
     */
    @Override
    public boolean updateWithKey(String fTableName, Object value, long key) {
        return saveToTable(fTableName, (AgentInfo) value, key);
    }

    @Override
    public boolean deleteByIds(Long[] ids) {
        // Evicts each id before the batch delete so deleted records are not left in the cache.
        for (Long id : ids) {
            PublicAccountCache.getInstance().remove(id);
        }
        return super.deleteByIds(ids);
    }

    @Override
    public boolean deleteById(long id) {
        PublicAccountCache.getInstance().remove(id);
        return super.deleteById(id);
    }

    @Override
    public void replaceAll(final List list) {
        // Every element must be an AgentInfo. All of them are cached before the table replacement
        // runs.
        for (Object abs : list) {
            PublicAccountCache.getInstance().put((AgentInfo) abs);
        }
        super.replaceAll(list);
    }

    @Override
    public ContentValues toContentValues(Object value) {
        return toContentValues((AgentInfo) value);
    }

    @Override
    public long insertEntity(Object entity) {
        return insertAgentInfo((AgentInfo) entity);
    }

    @Override
    public boolean replaceEntity(Object entityObject) {
        return updateEntity((AgentInfo) entityObject);
    }

    /**
     * sort_pinyin gets the pinyin of the name from UtilPinyin, or "" for a null or empty name.
     * followed is stored as 1 or 0 so readEntity can read it back.
     */
    public ContentValues toContentValues(final AgentInfo abs) {
        ContentValues cv = new ContentValues();
        cv.put("_id", abs.getId());
        cv.put("name", abs.getName());
        cv.put("timestamp", abs.getRelation());
        cv.put("description", abs.getDescription());
        cv.put("head_url", abs.getAvatar());
        cv.put("verify_info", abs.getVerifyInfo());
        cv.put("block", abs.getBlock());
        cv.put("block_scheme", abs.getPermission());
        cv.put("sequnce", abs.getOrder());
        cv.put("func", abs.getAbility());
        cv.put("profile", abs.getFormJson());
        cv.put("menu", abs.getMenuJson());
        cv.put("msg_read_sbmi", abs.getActiveTimestamp());
        cv.put("last_update", abs.getUpdateTime());
        cv.put("lm", abs.getLm());
        cv.put("agent_id", abs.getAgentId());
        cv.put("corp_id", abs.getCorpId());
        cv.put("sort_pinyin", TextUtils.isEmpty(abs.getName()) ? "" : UtilPinyin.toPinyin(abs.getName()));
        cv.put("temp_validate", abs.getMemberCount());
        cv.put("followed", abs.isFollowed() ? 1 : 0);
        return cv;
    }

    /**
     * The id is passed as a bound string argument to "_id=?", and findOneWhere's result is cast to
     * AgentInfo.
     */
    public AgentInfo findById(final long id) {
        return (AgentInfo) findOneWhere("_id=?", new String[]{"" + id});
    }

    /**
     * Caches the entity, then inserts through BaseDao.insertEntity directly, because this class's
     * insertEntity override calls back into this method.
     */
    public long insertAgentInfo(final AgentInfo agentInfo) {
        PublicAccountCache.getInstance().put(agentInfo);
        return super.insertEntity(agentInfo);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readEntity(cursor);
    }

    /**
     * Both keyed entity updates resolve to saveWithId or saveWithKey, so the cache is filled the
     * same way as for direct calls.
     */
    @Override
    public boolean updateEntityById(Object entityObject, long key) {
        return saveWithId((AgentInfo) entityObject, key);
    }

    @Override
    public boolean updateEntityByKey(Object entityObject, String key) {
        return saveWithKey((AgentInfo) entityObject, key);
    }

    /**
     * 保存公众号信息
     */
    public boolean updateEntity(AgentInfo agentInfo) {
        // Calls BaseDao.replaceEntity directly, because this class's replaceEntity calls back into
        // this method and would recurse.
        PublicAccountCache.getInstance().put(agentInfo);
        return super.replaceEntity(agentInfo);
    }

    /**
     * 获取公众号表消息的最近修改时间
     */
    public long getMaxMsgReadSbmi() {
        // Returns the largest msg_read_sbmi in the table. It returns 0 when the query throws, when
        // there is no cursor, or when there are no rows. Once a cursor is obtained it is closed in
        // finally.
        long maxMsgReadSbmi = 0L;
        String sql = "select max(msg_read_sbmi) as smbi from pubaccounts";
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            LogUtil.e("PublicAccountDBUtil", "findMessageByIds-rawQuery");
            return maxMsgReadSbmi;
        }

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 0 is the aliased max value.
                    maxMsgReadSbmi = cursor.getLong(0);
                }
            } finally {
                closeCursor(cursor);
            }
        } else {
            closeCursor(cursor);
        }
        return maxMsgReadSbmi;
    }
}
