/*
 * Maps upload parts of a large shared file between FShareFilePart objects and rows of the
 * "file_part" table, with one instance per logged-in user id. getInstance caches instances in the
 * inherited dbUtilMap keyed by user id. The overrides of fromCursor, toContentValues(Object),
 * getColumns and getTableName let inherited helpers such as findList and replaceEntity read and
 * write rows through parseCursor and toContentValues. getMaxPartNum reports resume progress by
 * returning the highest finished part number only when it equals the count of finished parts.
 */
package com.baidu.hi.file.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * 类描述：大文件分片信息表-数据库操作
 */
public class FilePartDBUtil extends BaseDao {
    /**
     * Returned by getColumns; each name must match the keys used in parseCursor and
     * toContentValues, or reads and writes would miss that column.
     */
    private static final String[] COLUMNS = new String[]{"file_id", "upload_id", "type", "pn", "md5", "sign", "etag", "start", "size"};


    /**
     * 唯一获取单例的方法
     *
     * @return 大文件分片信息表-数据库操作的单例
     */
    public static FilePartDBUtil getInstance() {
        FilePartDBUtil filePartDBUtil = null;
        final String userID = AccountManager.getInstance().getUserId();
        // With a null or empty user id no instance is looked up or created, so getInstance returns
        // null and callers must handle that.
        if (userID != null && !userID.isEmpty()) {
            // For user id "123" the key is "123_FilePartDBUtil", so each account gets its own
            // cached instance.
            String key = userID + "_" + "FilePartDBUtil";
            filePartDBUtil = (FilePartDBUtil) dbUtilMap.get(key);
            if (filePartDBUtil == null) {
                synchronized (FilePartDBUtil.class) {
                    // The second lookup inside the lock stops two threads that both missed the
                    // first lookup from each creating and storing an instance.
                    filePartDBUtil = (FilePartDBUtil) dbUtilMap.get(key);
                    if (filePartDBUtil == null) {
                        filePartDBUtil = new FilePartDBUtil(userID);
                        dbUtilMap.put(key, filePartDBUtil);
                    }
                }
            }
        }

        noOp(filePartDBUtil, userID, "FilePartDBUtil");
        return filePartDBUtil;
    }

    /**
     * 不允许外部实例化
     *
     * @param userID 每个不同的用户登录使用一个新的实例 userID要包含在调用的参数里
     */
    private FilePartDBUtil(final String userID) {
        super(userID);
    }

    /**
     * 将cursor解析成FSHareFilePart
     *
     * @param cursor cursor
     * @return FShareFilePart
     */
    public FShareFilePart parseCursor(Cursor cursor) {
        // A null cursor yields null rather than an empty part.
        if (cursor == null) {
            return null;
        }
        // Reads only the row the cursor is currently on; the caller must have moved it to a valid
        // row first.
        FShareFilePart shareFilePart = new FShareFilePart();
        shareFilePart.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
        shareFilePart.setUploadId(cursor.getString(cursor.getColumnIndex("upload_id")));
        shareFilePart.setType(cursor.getInt(cursor.getColumnIndex("type")));
        // The "pn" column holds the part number.
        shareFilePart.setNum(cursor.getInt(cursor.getColumnIndex("pn")));
        shareFilePart.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        shareFilePart.setSign(cursor.getString(cursor.getColumnIndex("sign")));
        shareFilePart.setETag(cursor.getString(cursor.getColumnIndex("etag")));
        shareFilePart.setStart(cursor.getLong(cursor.getColumnIndex("start")));
        shareFilePart.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        return shareFilePart;
    }

    /**
     * 将FSHareFilePart解析成ContentValues
     *
     * @param shareFilePart FSHareFilePart
     * @return ContentValues
     */
    public ContentValues toContentValues(FShareFilePart shareFilePart) {
        ContentValues values = new ContentValues();
        values.put("file_id", shareFilePart.getFileId());
        values.put("upload_id", shareFilePart.getUploadId());
        values.put("type", shareFilePart.getType());
        values.put("pn", shareFilePart.getNum());
        values.put("md5", shareFilePart.getMd5());
        values.put("sign", shareFilePart.getSign());
        values.put("etag", shareFilePart.getETag());
        values.put("start", shareFilePart.getStart());
        values.put("size", shareFilePart.getSize());
        return values;
    }

    /**
     * 获取文件的所有FilePart信息
     *
     * @param fileId   fileId
     * @param uploadId uploadId
     * @return 文件分片信息
     */
    public List<FShareFilePart> getPartsByFileAndUpload(String fileId, String uploadId) {
        String selection = "file_id=? and upload_id=?";
        String[] selectionArgs = new String[]{fileId, uploadId};
        // Rows come back in part-number order.
        String order = "pn";
        return findList(selection, selectionArgs, order);
    }

    /**
     * Returns the highest number among the finished parts (sign and etag set),
     * or 0 if it doesn't match the number of finished parts or the query fails.
     */
    public int getMaxPartNum(String fidId, String uploadId) {
        Cursor maxCursor = null;
        Cursor maxPartCountCursor = null;
        int result = 0;
        if (!TextUtils.isEmpty(fidId) && !TextUtils.isEmpty(uploadId)) {
            String maxSql = "SELECT MAX( pn ) AS max_num FROM " + getTableName()
                    + " WHERE file_id = ? AND upload_id = ? AND "
                    + "sign IS NOT NULL AND etag IS NOT NULL";
            String countSql = "SELECT COUNT(*) AS count FROM " + getTableName()
                    + " WHERE file_id = ? AND upload_id = ? AND "
                    + "sign IS NOT NULL AND etag IS NOT NULL";
            String[] args = new String[]{fidId, uploadId};
            try {
                // The finished-part filter is the same in both queries, so max and count describe
                // the same set of rows.
                maxCursor = rawQuery(maxSql, args);
                int max_num = 0;
                if (maxCursor != null && maxCursor.moveToFirst()) {
                    // With no finished rows MAX gives NULL, which Android's getInt reads as 0,
                    // matching a count of 0.
                    max_num = maxCursor.getInt(maxCursor.getColumnIndex("max_num"));
                }
                maxPartCountCursor = rawQuery(countSql, args);
                int partCount = 0;
                if (maxPartCountCursor != null && maxPartCountCursor.moveToFirst()) {
                    partCount = maxPartCountCursor.getInt(maxPartCountCursor.getColumnIndex("count"));
                }
                // Example: finished parts 1, 2, 3 give max 3 and count 3, so the result is 3. If
                // part 2 is unfinished, max is 3 but count is 2, so the result stays 0. This check
                // only holds when part numbers are distinct and start at 1.
                if (max_num == partCount) {
                    result = max_num;
                } else {
                   LogUtil.e("file_part_db", "max_num!=count");
                }
            } catch (Exception e) {
                // Any query failure leaves the result at 0.
                LogUtil.e("file_part_db","getMaxPartNum exception");
            }finally {
                // Both cursors are closed whether or not either query threw.
                closeCursor(maxCursor);
                closeCursor(maxPartCountCursor);
            }

        }else{
            LogUtil.e("file_part_db","fidId==0||uploadId==0");
        }
        return result;
    }
    /**
     * 增加或修改
     *
     * @param filePart FShareFilePart
     */
    public void save(FShareFilePart filePart) {
        // Inserts or updates the part through the inherited replaceEntity, which reaches this
        // class through toContentValues(Object).
        replaceEntity(filePart);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        // Lets the base class's generic list and row readers build FShareFilePart objects.
        return parseCursor(cursor);
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getTableName() {
        return "file_part";
    }

    @Override
    public ContentValues toContentValues(Object o) {
        // Any object that is not an FShareFilePart makes this cast throw ClassCastException.
        return toContentValues((FShareFilePart) o);
    }

}
