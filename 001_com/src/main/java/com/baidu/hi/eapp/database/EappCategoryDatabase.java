/*
 * Keeps the per-user list of app categories in the eapp_category table, each with an id, a name,
 * an order and a list of agent ids stored as one string. Rows become EappCategoryJsonEntity
 * objects through cursorToEntity and are written back through entityToValues, with StringUtil
 * converting the agent id list in both directions. Lookups use BaseDao helpers, either ordered by
 * _order or filtered by id or name. updateAgentIds rewrites only the agent list of one category
 * inside a transaction.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EappCategoryDatabase extends BaseDao {

    /**
     * Public, unlike the other DAOs here, so callers can build instances that bypass the per-user
     * cache used by getInstance.
     */
    public EappCategoryDatabase(String dbName) {
        super(dbName);
    }

    /**
     * The column is called _order because a column named order would clash with the SQL keyword.
     */
    private final String[] columns = {
            "_id",
            "name",
            "_order",
            "agent_ids"
            };

    /**
     * Keyed by the user id plus "_EappCategoryDBUtil". Returns null when the user id is null or
     * empty.
     */
    public static EappCategoryDatabase getInstance() {
        EappCategoryDatabase instance = null;
        String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            String key = userId + "_" + "EappCategoryDBUtil";
            instance = (EappCategoryDatabase) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (EappCategoryDatabase.class) {
                    instance = (EappCategoryDatabase) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new EappCategoryDatabase(userId);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }
        noOp(instance, userId, "EappCategoryDBUtil");
        return instance;
    }

    /**
     * Returns null only for a null cursor; otherwise it reads the current row and turns the stored
     * agent_ids text back into a list of longs.
     */
    public EappCategoryJsonEntity cursorToEntity(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        EappCategoryJsonEntity entity = new EappCategoryJsonEntity();
        entity.setClassId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
        entity.setOrder(cursor.getInt(cursor.getColumnIndex("_order")));
        entity.setAgentIds(StringUtil.stringToLongList(cursor.getString(cursor.getColumnIndex("agent_ids"))));
        return entity;
    }

    public ContentValues entityToValues(EappCategoryJsonEntity entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getClassId());
        values.put("name", entity.getName());
        values.put("_order", entity.getOrder());
        values.put("agent_ids", StringUtil.longListToString(entity.getAgentIds()));
        return values;
    }

    /**
     * Every stored category, in its display order.
     */
    @SuppressWarnings("unchecked")
    public List<EappCategoryJsonEntity> getAllCategories() {
        return findAllOrdered("_order");
    }

    /**
     * The id is passed as a bound argument, not formatted into the SQL. The result is whatever
     * findOneWhere returns, cast to the entity type.
     */
    public EappCategoryJsonEntity getById(int id) {
        return (EappCategoryJsonEntity) findOneWhere(
                " _id = ? ", new String[]{id + ""});
    }


    /**
     * Calls getName directly on the lookup result, so a category with this id must already be
     * stored.
     */
    public String getNameById(int id) {

        return getById(id).getName();
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToEntity(cursor);
    }

    /**
     * agentIds must be non-null, because toString and size are called on it. An empty list returns
     * without writing, so this method cannot clear a category's agents. Only the row with this _id
     * changes, and _id is written back with the same value. Any exception is logged and swallowed,
     * and endTransaction in the finally block rolls back unless setTransactionSuccessful was
     * reached.
     */
    public void updateAgentIds(int classId, List<Long> agentIds) {
        LogUtil.I("EappCategoryDBUtil", "updateEappCategory:: agentIds->" + agentIds.toString());
        if (agentIds.size() == 0) {
            return;
        }
        SQLiteDatabase dbLocal = getDbHelper().getDatabase();
        dbLocal.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", classId);
            contentValues.put("agent_ids", StringUtil.longListToString(agentIds));
            dbLocal.update(getTableName(), contentValues, "_id=?", new String[]{classId + ""});
            dbLocal.setTransactionSuccessful();
            LogUtil.I("EappCategoryDBUtil", "updateEappCategory:: 更新成功");
        } catch (Exception e) {
            LogUtil.E("EappCategoryDBUtil", "updateEappCategory:: Exception->" + e.getMessage());
        } finally {
            dbLocal.endTransaction();
        }

    }

    /**
     * Returns -1 when no category has this name, and also when CorpLogic reports that the current
     * corp is not the default one, even if a category with this name exists.
     */
    public int getIdByName(String name) {
        EappCategoryJsonEntity entity = (EappCategoryJsonEntity) findOneWhere(
                " name = ? ", new String[]{name});
        if (entity != null && CorpLogic.getInstance().isDefaultCorp()) {
            return entity.getClassId();
        } else {
            return -1;
        }
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected String getTableName() {
        return "eapp_category";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return entityToValues((EappCategoryJsonEntity) obj);
    }

    /**
     * Runs the same query as getAllCategories, ordered by _order.
     */
    public List<EappCategoryJsonEntity> getAllSorted() {
        return findAllOrdered("_order");
    }
}
