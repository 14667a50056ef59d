/*
 * Stores emotion packages in the EmotionPackage table, one row per package, with the package's
 * emotionId written as _id. getInstance caches one instance per logged-in user id in the shared
 * dbUtilMap. toValues and readPackage are the two directions of the row mapping behind the
 * toContentValues and fromCursor hooks. Two reads return only packages with status 3, one as a
 * list ordered by order_num and one as a SparseArray keyed by id. queryRecommended instead returns
 * a raw cursor over all packages. Saving goes through replaceEntity and saveEntity, which end in
 * the inherited replaceEntity.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.EmotionPackage;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * 表情包表操作DAO实现
 */
public class EmotionPackageDBUtil extends BaseDao {

    /**
     * 构造函数
     *
     * @param uid 用户id
     */
    private EmotionPackageDBUtil(String uid) {
        super(uid);
    }


    /**
     * Uses the same per-user caching as the emotion DAO, keyed by the user id plus
     * "_EmotionPackageDBUtil", and returns null when no user id is set.
     */
    public static EmotionPackageDBUtil getInstance() {
        EmotionPackageDBUtil packageDBUtil = null;
        String uid = AccountManager.getInstance().getUserId();
        if (uid != null && !uid.isEmpty()) {
            final String CACHE_KEY = uid + "_" + "EmotionPackageDBUtil";
            packageDBUtil = (EmotionPackageDBUtil) dbUtilMap.get(CACHE_KEY);
            if (packageDBUtil == null) {
                synchronized (EmotionPackageDBUtil.class) {
                    packageDBUtil = (EmotionPackageDBUtil) dbUtilMap.get(CACHE_KEY);
                    if (packageDBUtil == null) {
                        packageDBUtil = new EmotionPackageDBUtil(uid);
                        dbUtilMap.put(CACHE_KEY, packageDBUtil);
                    }
                }
            }
        }
        noOp(packageDBUtil, uid, "EmotionPackageDBUtil");
        return packageDBUtil;
    }

    @Override
    protected String getTableName() {
        return "EmotionPackage";
    }

    @Override
    protected String[] getColumns() {
        return new String[]{
                "_id",
                "name",
                "amount",
                "size",
                "description",
                "isRecommendation",
                "status",
                "type",
                "download_url",
                "thumbnail_md5",
                "price",
                "rank",
                "order_num"
        };
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toValues((EmotionPackage) entity);
    }

    public ContentValues toValues(EmotionPackage pkg) {
        ContentValues values = new ContentValues();
        // emotionId is always written as _id, so a replace overwrites the stored package with the
        // same id.
        values.put("_id", pkg.emotionId);
        values.put("name", pkg.name);
        values.put("amount", pkg.amount);
        values.put("size", pkg.size);
        values.put("description", pkg.description);
        values.put("isRecommendation", pkg.recommendation);
        values.put("status", pkg.status);
        values.put("type", pkg.type);
        values.put("download_url", pkg.url);
        values.put("thumbnail_md5", pkg.thumbnail);
        values.put("price", pkg.price);
        values.put("rank", pkg.rank);
        values.put("order_num", pkg.order);
        return values;
    }

    @Override
    public void replaceAll(List data) {
        super.replaceAll(data);
    }

    public boolean saveEntity(EmotionPackage entity) {
        // Calls the BaseDao version directly, so the replaceEntity override below and this method
        // do not call each other in a loop.
        return super.replaceEntity(entity);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readPackage(cursor);
    }

    /**
     * All thirteen columns are read by name, so the cursor must carry each of them. price is read
     * as a string and size as a long.
     */
    protected EmotionPackage readPackage(final Cursor cursor) {
        EmotionPackage pkg = new EmotionPackage();
        pkg.emotionId = cursor.getInt(cursor.getColumnIndex("_id"));
        pkg.name = cursor.getString(cursor.getColumnIndex("name"));
        pkg.amount = cursor.getInt(cursor.getColumnIndex("amount"));
        pkg.size = cursor.getLong(cursor.getColumnIndex("size"));
        pkg.description = cursor.getString(cursor.getColumnIndex("description"));
        pkg.recommendation = cursor.getInt(cursor.getColumnIndex("isRecommendation"));
        pkg.status = cursor.getInt(cursor.getColumnIndex("status"));
        pkg.type = cursor.getInt(cursor.getColumnIndex("type"));
        pkg.url = cursor.getString(cursor.getColumnIndex("download_url"));
        pkg.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail_md5"));
        pkg.price = cursor.getString(cursor.getColumnIndex("price"));
        pkg.rank = cursor.getInt(cursor.getColumnIndex("rank"));
        pkg.order = cursor.getInt(cursor.getColumnIndex("order_num"));
        return pkg;
    }

    /**
     * 获取状态为3的表情包，按排序值排列
     *
     * @return 状态为3的表情包列表
     */
    public List<EmotionPackage> getAllPackages() {
        // cursorToList turns the status-3 rows, in ascending order_num, into the returned list.
        final String sql = "SELECT * FROM EmotionPackage WHERE status=3 ORDER BY order_num";
        final Cursor c = queryRaw(sql, null);
        return cursorToList(c);
    }

    /**
     * Keyed by emotionId. A later row with the same id replaces the earlier one. On an error the
     * map holds whatever rows were read before the error.
     */
    public SparseArray<EmotionPackage> getPackagesById() {
        SparseArray<EmotionPackage> list = new SparseArray<>();
        final String sql = "SELECT * FROM EmotionPackage WHERE status=3";
        final Cursor c = queryRaw(sql, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        EmotionPackage pkg = readPackage(c);
                        list.put(pkg.emotionId, pkg);
                    } while (c.moveToNext());
                }
            } catch (Exception | Error e) {
                LogUtil.e("EmotionPackageDBUtil", e.getMessage());
            } finally {
                c.close();
            }
        }
        closeCursor(c);
        return list;
    }

    /**
     * 获取最大的表情包排序值
     *
     * @return 最大的表情包排序值
     */
    public int getMaxOrder() {
        // Stays 0 when the cursor is null or has no row. The value read is MAX(order_num) over
        // every package, whatever its status.
        int id = 0;
        final Cursor c = queryRaw("SELECT MAX(order_num) FROM EmotionPackage", null);
        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
            c.close();
        }
        closeCursor(c);
        return id;
    }


    /**
     * 查询所有表情包，推荐的在前，再按排名排列
     */
    public Cursor queryRecommended() {
        // Recommended packages (higher isRecommendation) come first, and ties are broken by
        // ascending rank. The cursor is returned as is, so closing it is left to the caller.
        return rawQuery("SELECT * FROM EmotionPackage ORDER BY isRecommendation DESC , rank ASC ", null);
    }

    public void clearRecommendation() {
        // Clears the flag on every row, not only on packages with status 3.
        execSql("UPDATE EmotionPackage SET isRecommendation = 0 ");
    }

    @Override
    public boolean replaceEntity(Object entity) {
        // Any argument that is not an EmotionPackage fails the cast with a ClassCastException.
        return saveEntity((EmotionPackage) entity);
    }
}
