/*
 * Stores enterprise departments in the per-user department_eapp table and converts between its
 * rows and DepartmentEntity. Instances are cached per user id in the same way as the other DAOs in
 * this package. Writes go through entityToValues, which also derives the display name column from
 * the department name. Before replacing the whole list, fillFromExisting can copy locally kept
 * fields (pid, path, employee count, order, lm, version) from stored rows into the incoming
 * entities. updateCountEmp and updateDeptVersion change one column of a single row, matched by
 * department id and corp id, using formatted SQL.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.kx.util.UtilPinyin;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 描述：企业圈部门数据库工具类
 */
public class DepartmentDatabase extends BaseDao {
    /**
     * dept_displayname holds the value derived by entityToValues from the department name, not the
     * entity's own display name.
     */
    private final String[] columns = {
            "_id",
            "dept_name",
            "corp_id",
            "dept_displayname",
            "dept_pid",
            "dept_path",
            "dept_count_emp",
            "dept_order",
            "dept_lm",
            "dept_version"
    };

    /**
     * Package-private, so code outside this package reaches an instance only through getInstance,
     * which passes the user id as the database name.
     */
    DepartmentDatabase(String dbName) {
        super(dbName);
    }

    /**
     * Keyed by the user id plus "_DepartmentDBUtil". Returns null when the user id is null or
     * empty, and uses the same double-checked lookup as the other DAOs.
     */
    public static DepartmentDatabase getInstance() {
        DepartmentDatabase instance = null;
        String userId = AccountManager.getInstance().getUserId();
        if (userId != null && !userId.isEmpty()) {
            String key = userId + "_" + "DepartmentDBUtil";
            instance = (DepartmentDatabase) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (DepartmentDatabase.class) {
                    instance = (DepartmentDatabase) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new DepartmentDatabase(userId);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }
        noOp(instance, userId, "DepartmentDBUtil");
        return instance;
    }

    /**
     * Returns a default-valued entity, never null, when the cursor is null or has no rows. Every
     * required column is looked up with the OrThrow variant, so a missing one throws. all_count is
     * optional: it is read only when the query's result has such a column; otherwise the entity
     * keeps its default.
     */
    protected DepartmentEntity cursorToEntity(Cursor cursor) {
        DepartmentEntity entity = new DepartmentEntity();
        if (null != cursor && 0 != cursor.getCount()) {
            entity.setDepartmentId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            entity.setDepartmentName(cursor.getString(cursor.getColumnIndexOrThrow("dept_name")));
            entity.setCorpId(cursor.getLong(cursor.getColumnIndexOrThrow("corp_id")));
            entity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("dept_displayname")));
            entity.setPid(cursor.getInt(cursor.getColumnIndexOrThrow("dept_pid")));
            entity.setPath(cursor.getString(cursor.getColumnIndexOrThrow("dept_path")));
            entity.setCountEmp(cursor.getInt(cursor.getColumnIndexOrThrow("dept_count_emp")));
            entity.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("dept_order")));
            entity.setLm(cursor.getLong(cursor.getColumnIndexOrThrow("dept_lm")));
            entity.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("dept_version")));
            int allCount = cursor.getColumnIndex("all_count");
            if (allCount >= 0) {
                entity.setAllCount(cursor.getInt(allCount));
            }
        }
        return entity;
    }

    public ContentValues entityToValues(DepartmentEntity entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getDepartmentId());
        values.put("dept_name", entity.getDepartmentName());
        values.put("corp_id", entity.getCorpId());
        // The stored display name is UtilPinyin.toPinyin applied to the department name, or empty
        // when that name is null or empty. Any display name already set on the entity is ignored.
        values.put("dept_displayname", TextUtils.isEmpty(entity.getDepartmentName()) ? "" : UtilPinyin.toPinyin(entity.getDepartmentName()));
        values.put("dept_pid", Long.valueOf(entity.getPid()));
        values.put("dept_path", entity.getPath());
        values.put("dept_count_emp", entity.getCountEmp());
        values.put("dept_order", entity.getOrder());
        values.put("dept_lm", entity.getLm());
        values.put("dept_version", entity.getVersion());
        return values;
    }

    /**
     * Locale.US keeps the %d ids in ASCII digits whatever the device locale is. For example,
     * version a'b is written as 'a''b'. The return value is whatever execSql reports.
     */
    public boolean updateDeptVersion(String deptVersion, long depId, long corpId) {
        // quotes are doubled so the version stays inside the SQL string literal
        String safeVersion = deptVersion == null ? null : deptVersion.replace("'", "''");
        String sql = String.format(Locale.US,
                "update department_eapp set dept_version='%s' where _id=%d and corp_id=%d", safeVersion, depId, corpId);
        return execSql(sql);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToEntity(cursor);
    }


    /**
     * A null or empty list returns before any write. When saveOrUpdate is true, the list is
     * written exactly as given. When it is false, each incoming department that already has a
     * stored row first takes pid, path, countEmp, order, lm and version from that row. In both
     * cases replaceAll then writes the whole list.
     */
    public void fillFromExisting(List<DepartmentEntity> departmentEntities, boolean saveOrUpdate) {
        if (departmentEntities == null || departmentEntities.size() <= 0) {
            return;
        }

        if (!saveOrUpdate) {
            // Joins the ids of the non-null entities into a comma list, for example "3,7" for ids
            // 3 and 7, then trims the trailing comma.
            StringBuilder idBuilder = new StringBuilder();
            for (DepartmentEntity departmentEntity : departmentEntities) {
                if (departmentEntity != null) {
                    idBuilder.append(departmentEntity.getDepartmentId()).append(",");
                }
            }
            if (idBuilder.length() > 0) {
                idBuilder.deleteCharAt(idBuilder.length() - 1);
            }
            // The query matches on _id only, but the map is keyed by corpId@id. A stored row with
            // the same id under another corp therefore does not match an incoming entity.
            HashMap<String, DepartmentEntity> exists = queryByIds(idBuilder.toString());
            // queryByIds returns null when no row matched; in that case every entity keeps its own
            // values.
            if (exists != null) {
                for (DepartmentEntity entity : departmentEntities) {
                    if (entity == null) {
                        continue;
                    }
                    DepartmentEntity existsEntity = exists.get(entity.getCorpId() + "@" + entity.getDepartmentId());
                    if (existsEntity != null) {
                        entity.setPid(existsEntity.getPid());
                        entity.setPath(existsEntity.getPath());
                        entity.setCountEmp(existsEntity.getCountEmp());
                        entity.setOrder(existsEntity.getOrder());
                        entity.setLm(existsEntity.getLm());
                        entity.setVersion(existsEntity.getVersion());
                    }
                }
            }
        }
        //保存数据库操作，数据在内存中补充完整后直接replaceAll
        replaceAll(departmentEntities);
    }

    /**
     * Updates only dept_count_emp on the row that matches both ids, and returns what execSql
     * reports.
     */
    public boolean updateCountEmp(int countEmp, long depId, long corpId) {
        String sql = String.format(Locale.US,
                "update department_eapp set dept_count_emp=%d where _id=%d and corp_id=%d", countEmp, depId, corpId);
        return execSql(sql);
    }


    /**
     * Expects ids as a comma-separated list of numbers, as built by fillFromExisting. Returns
     * null, not an empty map, when the cursor is null or empty. The finally block closes the
     * cursor on every path, including the early return.
     */
    HashMap<String, DepartmentEntity> queryByIds(String ids) {
        Cursor cursor = queryRaw(String.format("select * from department_eapp where _id in (%s)", ids), new String[0]);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                HashMap<String, DepartmentEntity> result = new HashMap<>();
                while (!cursor.isAfterLast()) {
                    DepartmentEntity entity = cursorToEntity(cursor);
                    // Keys take the form corpId@departmentId, so corp 5 and department 12 give
                    // "5@12". A later row with the same key replaces the earlier one.
                    result.put(entity.getCorpId() + "@" + entity.getDepartmentId(), entity);
                    cursor.moveToNext();
                }
                return result;
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected String getTableName() {
        return "department_eapp";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return entityToValues((DepartmentEntity) obj);
    }
}
