/*
 * Persists GroupAppFileEntity records, one row per transfer task keyed by taskid, in the
 * group_app_file table of the group-app cache database. getInstance keeps one instance per
 * signed-in user, and the base constructor ties it to the shared GroupAppCacheSqlHelper whose
 * getDatabase supplies the connection. BaseDao drives reads and writes through the untyped
 * fromCursor and toContentValues, which hand off to the typed converters here.
 */
package com.baidu.hi.group.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.group.bean.GroupAppFileEntity;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupAppFileDao extends GroupAppDaoBase {

    /**
     * Matches the columns created for group_app_file in GroupAppCacheSqlHelper.onCreate; a schema
     * change has to update both, plus the two converters below.
     */
    private final String[] columns = new String[]{"taskid",
            "name",
            "size",
            "md5",
            "url",
            "file_static_path",
            "process",
            "off_set",
            "reference_count",
            "status",
            "off_chunk",
            "upload_download"};

    /**
     * 构造方法
     * @param name
     */
    public GroupAppFileDao(String name) {
        super(name);
    }

    @Override
    protected SQLiteDatabase getWritableDb() {
        // Goes through GroupAppCacheSqlHelper.getDatabase, which reuses the open handle or opens
        // one with the user's key.
        return getDbHelper().getDatabase();
    }

    public static GroupAppFileDao getInstance() {
        GroupAppFileDao groupAppFileDBUtil = null;
        String uid = AccountManager.getInstance().getCurrentUserId();

        if (uid != null && !uid.isEmpty()) {
            // Unlike GroupAppDao, the composite name uid_GroupAppFileDBUtil is both the cache key
            // and the constructor argument the base turns into a database name; with no user id
            // the method returns null.
            String name = uid + "_" + "GroupAppFileDBUtil";
            groupAppFileDBUtil = (GroupAppFileDao) dbUtilMap.get(name);
            if (groupAppFileDBUtil == null) {
                synchronized (GroupAppFileDao.class) {
                    groupAppFileDBUtil = (GroupAppFileDao) dbUtilMap.get(name);
                    if (groupAppFileDBUtil == null) {
                        groupAppFileDBUtil = new GroupAppFileDao(name);
                        dbUtilMap.put(name, groupAppFileDBUtil);
                    }
                }
            }
        }
        noOp(groupAppFileDBUtil, uid, "GroupAppFileDBUtil");
        return groupAppFileDBUtil;
    }

    /**
     * Reads the cursor's current row without moving it; process is a REAL column read back as
     * float, while size and off_set are read as long.
     */
    protected GroupAppFileEntity cursorToFile(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        GroupAppFileEntity file = new GroupAppFileEntity();
        file.setTaskId(cursor.getString(cursor.getColumnIndex("taskid")));
        file.setName(cursor.getString(cursor.getColumnIndex("name")));
        file.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        file.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        file.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        file.setFileStaticPath(cursor.getString(cursor.getColumnIndex("file_static_path")));
        file.setProcess(cursor.getFloat(cursor.getColumnIndex("process")));
        file.setOffset(cursor.getLong(cursor.getColumnIndex("off_set")));
        file.setReferenceCount(cursor.getInt(cursor.getColumnIndex("reference_count")));
        file.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        file.setOffchunk(cursor.getInt(cursor.getColumnIndex("off_chunk")));
        file.setUploadOrDownload(cursor.getInt(cursor.getColumnIndex("upload_download")));

        return file;
    }

    protected ContentValues toContentValues(GroupAppFileEntity file) {
        ContentValues values = new ContentValues();
        // taskid is the table's primary key, so two entities with one taskid cannot both be
        // stored.
        values.put("taskid", file.getTaskId());
        values.put("name", file.getName());
        values.put("size", file.getSize());
        values.put("md5", file.getMd5());
        values.put("url", file.getUrl());
        values.put("file_static_path", file.getFileStaticPath());
        values.put("process", file.getProcess());
        values.put("off_set", file.getOffset());
        values.put("reference_count", file.getReferenceCount());
        values.put("status", file.getStatus());
        values.put("off_chunk", file.getOffchunk());
        values.put("upload_download", file.getUploadOrDownload());
        return values;
    }

    @Override
    protected Object fromCursor(Cursor c) {
        return cursorToFile(c);
    }

    @Override
    protected String getTableName() {
        return "group_app_file";
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected ContentValues toContentValues(Object obj) {
        // The cast throws ClassCastException if anything other than a GroupAppFileEntity is passed
        // in.
        return toContentValues((GroupAppFileEntity) obj);
    }
}
