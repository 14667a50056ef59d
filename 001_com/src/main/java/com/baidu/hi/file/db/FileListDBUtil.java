/*
 * Per-user data access for the file_list table, mapping FileDataBean objects to rows and back.
 * getInstance caches one instance per current user id in the shared dbUtilMap. Each update method
 * builds a ContentValues with only the changed columns and writes it to the row matching fid.
 * Queries by gid split files into those with status 3 and all others. The BaseDao hooks delegate
 * to cursorToItem and toContentValues, the two halves of the mapping.
 */
package com.baidu.hi.file.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.file.data.bean.FileDataBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileListDBUtil extends BaseDao {

    /**
     * Column list returned by getColumns; toContentValues writes every one of these except _id.
     */
    private static final String[] COLUMNS = {
            "_id",
            "fid",
            "path",
            "name",
            "suffix",
            "from_imid",
            "to_imid",
            "gid",
            "status",
            "md5",
            "bmd5",
            "msg_id",
            "op_type",
            "target_type",
            "time",
            "size",
            "upload_user_name",
            "transaction_id",
            "download_url",
            "thumbnail_url",
            "progress"
    };


    @Override
    protected String getTableName() {
        return "file_list";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public ContentValues toContentValues(Object item) {
        // The cast is unchecked, so passing anything other than a FileDataBean throws
        // ClassCastException.
        return toContentValues((FileDataBean) item);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToItem(cursor);
    }

    private FileListDBUtil(String owner) {
        super(owner);
    }

    /**
     * Returns null when the current user id is null or empty. The map is read without a lock, then
     * re-read under the class lock before creating, so concurrent first calls for one user create
     * only one instance. A key looks like "1234_FileListDBUtil".
     */
    public static FileListDBUtil getInstance() {
        FileListDBUtil instance = null;
        String owner = AccountManager.getInstance().getCurrentUserId();
        if (owner != null && !owner.isEmpty()) {
            String key = owner + "_" + "FileListDBUtil";
            instance = (FileListDBUtil) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (FileListDBUtil.class) {
                    instance = (FileListDBUtil) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new FileListDBUtil(owner);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }
        noOp(instance, owner, "FileListDBUtil");
        return instance;
    }

    /**
     * 根据文件ID删除文件
     *
     * @param fid 文件ID
     */
    public boolean deleteFile(String fid) {
        // A null or empty fid is rejected without touching the database and returns false.
        if (!TextUtils.isEmpty(fid)) {
            String whereClause = "fid = ? ";
            String[] whereArgs = {
                    fid
            };
            boolean result = deleteWhere(whereClause, whereArgs);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新文件大小、上传时间、路径、大小
     *
     * @param fid     fid
     * @param size    文件size
     * @param time    上传时间
     * @param status  状态
     * @param newPath 文件地址
     */
    public boolean updateFileInfo(String fid, long size, long time, int status, String newPath) {
        ContentValues temp = new ContentValues();
        temp.put("time", time);
        temp.put("status", status);
        temp.put("path", newPath);
        temp.put("size", size);
        // Only these four columns change. Rows are matched by fid, and the result comes straight
        // from updateByKey.
        return updateByKey(temp, "fid", fid);
    }

    /**
     * 更新文件路径
     *
     * @param fileId  文件ID
     * @param newPath 文件地址
     */
    public boolean updatePath(String fileId, String newPath) {
        ContentValues temp = new ContentValues();
        temp.put("path", newPath);
        return updateByKey(temp, "fid", fileId);
    }

    /**
     * Writes pecent into the progress column and rate into the transaction_id column, together
     * with the new status.
     */
    public boolean updateProgress(String fileId, int status, int rate, int pecent) {
        ContentValues temp = new ContentValues();
        temp.put("progress", pecent);
        temp.put("transaction_id", rate);
        temp.put("status", status);
        return updateByKey(temp, "fid", fileId);
    }

    /**
     * 更新状态
     *
     * @param fileId 文件ID
     * @param status 新的文件状态
     */
    public boolean updateStatus(String fileId, int status) {
        ContentValues temp = new ContentValues();
        temp.put("status", status);
        return updateByKey(temp, "fid", fileId);
    }

    /**
     * 更新transationId
     *
     * @param fileId   文件ID
     * @param uploadId 文件uploadId
     */
    public boolean updateTransactionId(String fileId, int uploadId) {
        ContentValues temp = new ContentValues();
        temp.put("transaction_id", uploadId);
        return updateByKey(temp, "fid", fileId);
    }

    /**
     * 更新状态以及transationId
     *
     * @param fileId   文件ID
     * @param uploadId 文件uploadId
     * @param status   新的文件状态
     */
    public boolean updateStatusAndTransaction(String fileId, int status, int uploadId) {
        ContentValues temp = new ContentValues();
        temp.put("status", status);
        temp.put("transaction_id", uploadId);
        return updateByKey(temp, "fid", fileId);
    }


    /**
     * 更新消息ID
     *
     * @param fileId 文件ID
     * @param msgId  消息ID
     */
    public boolean updateMsgId(String fileId, String msgId) {
        ContentValues temp = new ContentValues();
        temp.put("msg_id", msgId);
        return updateByKey(temp, "fid", fileId);
    }

    /**
     * 保存文件
     *
     * @param item 文件item
     */
    public boolean saveItem(FileDataBean item) {
        boolean result = false;
        // A null item or one without a fid is never written and gives false; otherwise the result
        // of replaceEntity decides the return value.
        if (item != null && !TextUtils.isEmpty(item.getFid())) {
            result = replaceEntity(item);
            if (result)
                return true;
        }
        return false;
    }


    /**
     * The fid is passed as a bound selection argument rather than spliced into the SQL text.
     */
    public FileDataBean getByFid(String fid) {
        String selection = "fid = ? ";
        String[] selectionArgs = {
                fid
        };
        return (FileDataBean) findOneWhere(selection, selectionArgs);
    }

    public List<FileDataBean> getUnfinishedByGid(long gid) {
        // Status 3 counts as finished, matching getFinishedFids. gid is bound as text, so 42
        // becomes "42".
        String selection = "gid = ? AND status != ? ";
        String[] selectionArgs = {
                gid + "", "3"
        };
        return findList(selection, selectionArgs, null);
    }

    public Set<String> getFinishedFids(long gid) {
        String selection = "status = ? AND gid = ? ";
        String[] selectionArgs = {
                String.valueOf(3), String.valueOf(gid)
        };


        // Rows are requested in name order, but collecting them into a HashSet drops that order
        // and merges duplicate fids.
        List<FileDataBean> files = findList(selection, selectionArgs, "name");
        Set<String> set = new HashSet<>();
        for (FileDataBean item : files) {
            set.add(item.getFid());
        }
        return set;
    }


    /******************************cursor 到 FileDataBean *****************************************/
    public FileDataBean cursorToItem(Cursor cursor) {
        // A null cursor gives null. Otherwise the current row is read, so the caller must have
        // moved the cursor onto a row.
        if (cursor == null) {
            return null;
        }

        FileDataBean item = new FileDataBean();
        // Each column is looked up by name, so the query's column order does not matter, but every
        // listed column must be present in the cursor.
        item.setFid(cursor.getString(cursor
                .getColumnIndex("fid")));
        item.setPath(cursor.getString(cursor
                .getColumnIndex("path")));
        item.setName(cursor.getString(cursor
                .getColumnIndex("name")));
        item.setSuffix(cursor.getString(cursor
                .getColumnIndex("suffix")));
        item.setFromImid(cursor.getLong(cursor
                .getColumnIndex("from_imid")));
        item.setToImid(cursor.getLong(cursor
                .getColumnIndex("to_imid")));
        item.setGid(cursor.getLong(cursor
                .getColumnIndex("gid")));
        item.setStatus(cursor.getInt(cursor
                .getColumnIndex("status")));
        item.setMd5(cursor.getString(cursor
                .getColumnIndex("md5")));
        item.setBmd5(cursor.getString(cursor
                .getColumnIndex("bmd5")));
        item.setMsgId(cursor.getString(cursor
                .getColumnIndex("msg_id")));
        item.setOpType(cursor.getInt(cursor
                .getColumnIndex("op_type")));
        item.setTargetType(cursor.getInt(cursor
                .getColumnIndex("target_type")));
        item.setTime(cursor.getLong(cursor
                .getColumnIndex("time")));
        item.setSize(cursor.getLong(cursor
                .getColumnIndex("size")));
        item.setUploadUserName(cursor.getString(cursor
                .getColumnIndex("upload_user_name")));
        item.setTransactionId(cursor.getInt(cursor
                .getColumnIndex("transaction_id")));
        item.setDownload_url(cursor.getString(cursor
                .getColumnIndex("download_url")));
        item.setThumbnail_url(cursor.getString(cursor
                .getColumnIndex("thumbnail_url")));
        item.setProgress(cursor.getInt(cursor
                .getColumnIndex("progress")));
        return item;
    }

    /**
     * _id is left out; all other COLUMNS entries are written from the bean's getters.
     */
    public ContentValues toContentValues(FileDataBean item) {
        ContentValues values = new ContentValues();
        values.put("fid", item.getFid());
        values.put("path", item.getPath());
        values.put("name", item.getName());
        values.put("suffix", item.getSuffix());
        values.put("from_imid", item.getFromImid());
        values.put("to_imid", item.getToImid());
        values.put("gid", item.getGid());
        values.put("status", item.getStatus());
        values.put("md5", item.getMd5());
        values.put("bmd5", item.getBmd5());
        values.put("msg_id", item.getMsgId());
        values.put("op_type", item.getOpType());
        values.put("target_type", item.getTargetType());
        values.put("time", item.getTime());
        values.put("size", item.getSize());
        values.put("upload_user_name", item.getUploadUserName());
        values.put("transaction_id", item.getTransactionId());
        values.put("download_url", item.getDownload_url());
        values.put("thumbnail_url", item.getThumbnail_url());
        values.put("progress", item.getProgress());
        return values;
    }
}
