/*
 * Maps the block_friends table, whose rows hold only an im_id column, for the signed-in account.
 * getInstance keeps one instance per account in the shared dbUtilMap. The inherited BaseDao
 * operations go through the overrides here: toContentValues turns a Long id into a row and
 * fromCursor reads one back, so entities passed in must be Long values.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;

/**
 * 黑名单列表<br>
 * 数据表：<br>
 * block_friends
 */
public class BlockFriendsDBUtil extends BaseDao {

    /**
     * 构造函数
     * @param baiduid   百度ID
     */
    private BlockFriendsDBUtil(String baiduid) {
        super(baiduid);
    }

    /**
     * 获取BlockFriendsDBUtil实例
     * @return 实例
     */
    public static BlockFriendsDBUtil getInstance() {

        // Left null when the current user id is null or empty, so callers must handle a null
        // result.
        BlockFriendsDBUtil dao = null;
        String baiduid = AccountManager.getInstance().getCurrentUserId();

        if (baiduid != null && !baiduid.isEmpty()) {
            String key = baiduid + "_" + "BlockFriendsDBUtil";
            dao = (BlockFriendsDBUtil) dbUtilMap.get(key);

            if (dao == null) {
                // The second get inside the class lock stops two threads from each creating and
                // storing an instance under the same key, e.g. "u1_BlockFriendsDBUtil".
                synchronized (BlockFriendsDBUtil.class) {
                    dao = (BlockFriendsDBUtil) dbUtilMap.get(key);
                    if (dao == null) {
                        dao = new BlockFriendsDBUtil(baiduid);
                        dbUtilMap.put(key, dao);
                    }
                }
            }
        }

        noOp(dao, baiduid, "BlockFriendsDBUtil");
        return dao;
    }

    /**
     * 表名
     */
    private final String TABLE_NAME = "block_friends";

    /**
     * 表字段
     */
    private final static String COL_IM_ID = "im_id";

    @Override
    protected ContentValues toContentValues(Object entity) {
        // Anything other than a Long fails this cast with ClassCastException.
        return idToValues((Long) entity);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToImId(cursor);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[] getColumns() {
        return new String[] { COL_IM_ID };
    }

	/**
	 * 转化到ContentValues
	 * @param imId IM好友ID
	 * @return ContentValues
	 */
    protected ContentValues idToValues(Long imId) {
        ContentValues values = new ContentValues();
        values.put(COL_IM_ID, imId);
        return values;
    }

	/**
	 * 转化Cursor到实体
	 * @param cursor 数据Cursor
	 * @return 实体
	 */
    public Long cursorToImId(Cursor cursor) {
        return getLong(cursor, COL_IM_ID);
    }
}
