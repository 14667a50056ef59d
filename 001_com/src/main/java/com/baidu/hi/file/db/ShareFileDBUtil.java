/*
 * Per-user data access for the file table of shared-file records, mapping FShareFile objects to
 * six columns and back. getInstance caches one instance per current user id in dbUtilMap. saveFile
 * writes a record, and getByFileId reads one back by file_id through the same cursor mapping.
 */
package com.baidu.hi.file.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.file.fileshare.FShareFile;

public class ShareFileDBUtil extends BaseDao {

    /**
     * Every column here is read by cursorToFile and written by toContentValues.
     */
    private static final String[] COLUMNS = {
            "md5",
            "bmd5",
            "file_id",
            "upload_id",
            "url",
            "msg_id",
    };

    @Override
    protected String getTableName() {
        return "file";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public ContentValues toContentValues(Object item) {
        return toContentValues((FShareFile) item);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToFile(cursor);
    }

    private ShareFileDBUtil(String owner) {
        super(owner);
    }

    /**
     * Returns null when the current user id is null or empty. The cache key is the owner plus
     * "_FileDBUtil", and the instance is created under a lock after a second map check, so
     * concurrent first calls build only one.
     */
    public static ShareFileDBUtil getInstance() {
        ShareFileDBUtil instance = null;
        String owner = AccountManager.getInstance().getCurrentUserId();
        if (owner != null && !owner.isEmpty()) {
            String key = owner + "_" + "FileDBUtil";
            instance = (ShareFileDBUtil) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (EappDao.class) {
                    instance = (ShareFileDBUtil) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new ShareFileDBUtil(owner);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }
        noOp(instance, owner, "FileDBUtil");
        return instance;
    }

    /**
     * 保存文件信息
     *
     * @param file 文件
     */
    public void saveFile(FShareFile file) {
        // The boolean result of replaceEntity is dropped, so callers cannot tell whether the save
        // succeeded.
        replaceEntity(file);
    }

    public FShareFile getByFileId(String fileId) {
        String selection = "file_id =? ";
        String[] selectionArgs = {
                fileId
        };
        return (FShareFile) findOneWhere(selection, selectionArgs);
    }

    /*********************************************方法封装*****************************************/

    public FShareFile cursorToFile(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        FShareFile file = new FShareFile();
        // Column names differ from field names: md5 maps to fileHash and bmd5 to fileExtra.
        // toContentValues uses the same pairing in reverse.
        file.fileHash = cursor.getString(cursor.getColumnIndex("md5"));
        file.fileExtra = cursor.getString(cursor.getColumnIndex("bmd5"));
        file.fileId = cursor.getString(cursor.getColumnIndex("file_id"));
        file.uploadId = cursor.getString(cursor.getColumnIndex("upload_id"));
        file.url = cursor.getString(cursor.getColumnIndex("url"));
        file.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        return file;
    }

    /**
     * Reads every field of file directly, so a null file throws NullPointerException.
     */
    public ContentValues toContentValues(FShareFile file) {
        ContentValues values = new ContentValues();
        values.put("md5", file.fileHash);
        values.put("bmd5", file.fileExtra);
        values.put("file_id", file.fileId);
        values.put("upload_id", file.uploadId);
        values.put("url", file.url);
        values.put("msg_id", file.msgId);
        return values;
    }

}
