/*
 * Stores cloud file records in the cloud_file table for the signed-in account, one column per
 * CloudFile field. getInstance hands out a cached instance for each account. getByFileId looks a
 * record up by its file_id string. Inherited queries turn rows into objects through fromCursor and
 * cursorToFile, and inserts and updates go through toContentValues and entryToValues. COLUMNS
 * fixes the projection, so it must stay in step with both converters.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.CloudFile;

/**
 * 云文件<br>
 */
public class CloudFileDBUtil extends BaseDao {
    private CloudFileDBUtil(String baiduid) {
        super(baiduid);
    }

    /**
     * Returns null when no account is signed in; otherwise reuses the instance stored in dbUtilMap
     * under "<user id>_CloudFileDBUtil", creating it once under the class lock.
     */
    public static CloudFileDBUtil getInstance() {
        CloudFileDBUtil dao = null;
        String baiduid = AccountManager.getInstance().getCurrentUserId();

        if (baiduid != null && !baiduid.isEmpty()) {
            String key = baiduid + "_" + "CloudFileDBUtil";

            dao = (CloudFileDBUtil) dbUtilMap.get(key);

            if (dao == null) {
                synchronized (CloudFileDBUtil.class) {
                    dao = (CloudFileDBUtil) dbUtilMap.get(key);
                    if (dao == null) {
                        dao = new CloudFileDBUtil(baiduid);
                        dbUtilMap.put(key, dao);
                    }
                }
            }
        }

        noOp(dao, baiduid, "CloudFileDBUtil");
        return dao;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToFile(cursor);
    }

    /**
     * _id is left out, so the entity never writes the row id; in this class only cursorToFile
     * fills file.id.
     */
    protected ContentValues entryToValues(CloudFile cloudFile) {
        ContentValues values = new ContentValues();
        values.put(COL_FILE_ID, cloudFile.fileId);
        values.put(COL_FILE_PATH, cloudFile.filePath);
        values.put(COL_FILE_NAME, cloudFile.fileName);
        values.put(COL_FILE_TYPE, cloudFile.fileType);
        values.put(COL_FILE_SIZE, cloudFile.fileSize);
        values.put(COL_FILE_CPATH, cloudFile.cloudPath);
        values.put(COL_FILE_THUMB_DATA, cloudFile.thumbData);
        values.put(COL_FILE_DESC, cloudFile.fileDesc);
        values.put(COL_FILE_LOCAL, cloudFile.fileLocal);
        return values;
    }

    /**
     * file_id is bound as a selection argument rather than joined into the SQL text, so quotes
     * inside the id need no escaping.
     */
    public CloudFile getByFileId(String fileId) {
        String selection = COL_FILE_ID + "=?";
        String[] selectionArgs = new String[] {
                fileId
        };
        
        return (CloudFile) findOneBySelection(selection, selectionArgs, null);
    }

    public CloudFile cursorToFile(Cursor cursor) {
        CloudFile file = new CloudFile();
        // Every lookup here is by column name, so the projection must hold _id and all nine field
        // columns. File size is read as a string, the same way entryToValues stores it.
        file.id = cursor.getInt(cursor.getColumnIndex("_id"));
        file.fileId = cursor.getString(cursor.getColumnIndex(COL_FILE_ID));
        file.filePath = cursor.getString(cursor.getColumnIndex(COL_FILE_PATH));
        file.fileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME));
        file.fileType = cursor.getString(cursor.getColumnIndex(COL_FILE_TYPE));
        file.fileSize = cursor.getString(cursor.getColumnIndex(COL_FILE_SIZE));
        file.cloudPath = cursor.getString(cursor.getColumnIndex(COL_FILE_CPATH));
        file.thumbData = cursor.getString(cursor.getColumnIndex(COL_FILE_THUMB_DATA));
        file.fileDesc = cursor.getString(cursor.getColumnIndex(COL_FILE_DESC));
        file.fileLocal = cursor.getString(cursor.getColumnIndex(COL_FILE_LOCAL));
        return file;
    }

    @Override
    protected ContentValues toContentValues(Object entity) {
        return entryToValues((CloudFile) entity);
    }

    @Override
    protected String getTableName() {
        return "cloud_file";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Holds the file id that getByFileId matches on.
     */
    private final static String COL_FILE_ID = "file_id";
    /** 本地文件路径 */
    private final static String COL_FILE_PATH = "file_path";
    /** 文件名 */
    private final static String COL_FILE_NAME = "file_name";
    /** 文件类型 */
    private final static String COL_FILE_TYPE = "file_type";
    /** 文件大小 */
    private final static String COL_FILE_SIZE = "file_size";
    /**
     * Holds CloudFile.cloudPath; both converters use this column name.
     */
    private final static String COL_FILE_CPATH = "file_cpath";
    /** 缩略图数据 */
    private final static String COL_FILE_THUMB_DATA = "thumb_data";
    /** 描述信息 */
    private final static String COL_FILE_DESC = "file_desc";
    /** 标识是不是本地文件 */
    private final static String COL_FILE_LOCAL = "file_local";

    /**
     * Projection for inherited queries. _id is included so cursorToFile can fill file.id, and
     * every column the converters touch must appear here.
     */
    private final static String[] COLUMNS = {
            "_id",
            COL_FILE_ID,
            COL_FILE_PATH,
            COL_FILE_NAME,
            COL_FILE_TYPE,
            COL_FILE_SIZE,
            COL_FILE_CPATH,
            COL_FILE_THUMB_DATA,
            COL_FILE_DESC,
            COL_FILE_LOCAL
    };
}
