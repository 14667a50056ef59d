/*
 * Persists upload and download transaction clusters in the per-user transaction_cluster table.
 * getInstance returns one DAO per logged-in uid, cached in the shared dbUtilMap. toContentValues
 * flattens a cluster into a row, and fromCursor rebuilds one: it first loads the cluster's chat
 * message through CallLogLogic, then picks DownloadCluster or UploadCluster from the type column.
 * buildContentValues and parseCursor are untyped wrappers around those two methods.
 */
package com.baidu.hi.video.transaction;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.CallLogLogic;
import com.baidu.hi.video.download.DownloadCluster;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.UploadCluster;

public class TransactionClusterDao extends BaseDao<TransactionCluster> {
    /**
     * The column names getColumns hands to BaseDao; every name except _id matches a key written by
     * toContentValues.
     */
    private final String[] columns = {"_id", "msg_id", "msg_type", "next_element", "element_amount", "video", "type", "state"};

    /**
     * Private, so instances are created only through getInstance, one per uid.
     */
    private TransactionClusterDao(String uid) {
        super(uid);
    }

    /**
     * 获得事务组工具单例对象
     *
     * @return TransactionClusterDao
     */
    public static TransactionClusterDao getInstance() {
        // Stays null when there is no current uid, and noOp then receives null with that
        // uid.
        TransactionClusterDao utils = null;
        String uid = AccountManager2.getInstance().getUserId();
        if (uid != null && !uid.isEmpty()) {
            // The key includes the uid, so switching accounts gives a separate DAO instead of
            // reusing another user's.
            String key = uid + "_" + "TransactionClusterDBUtil";
            utils = (TransactionClusterDao) dbUtilMap.get(key);
            if (utils == null) {
                // Double-checked creation keyed by uid, locked on this class.
                synchronized (TransactionClusterDao.class) {
                    utils = (TransactionClusterDao) dbUtilMap.get(key);
                    if (utils == null) {
                        utils = new TransactionClusterDao(uid);
                        dbUtilMap.put(key, utils);
                    }
                }
            }
        }

        noOp(utils, uid, "TransactionClusterDBUtil");
        return utils;
    }

    @Override
    protected String getTableName() {
        return "transaction_cluster";
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    /**
     * Casts without checking, so passing anything other than a TransactionCluster throws
     * ClassCastException.
     */
    public ContentValues buildContentValues(Object obj) {
        return toContentValues((TransactionCluster) obj);
    }

    public Object parseCursor(Cursor c) {
        return fromCursor(c);
    }

    /**
     * 将事务组对象转化为ContentValues
     *
     * @param cluster 事务组对象
     * @return ContentValues
     */
    public ContentValues toContentValues(TransactionCluster cluster) {
        // A null cluster yields null rather than an empty ContentValues.
        if (cluster == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("msg_id", cluster.getMsgId());
        values.put("msg_type", cluster.getChatType());
        values.put("next_element", cluster.getCurrentIndex());
        values.put("element_amount", cluster.getPriority());
        values.put("video", cluster.getVideoKey());
        values.put("type", cluster.getType());
        values.put("state", cluster.getState());
        return values;
    }


    /**
     * 从数据库获得事务组对象
     *
     * @param c the cursor
     * @return query result
     */
    public TransactionCluster fromCursor(Cursor c) {
        TransactionCluster cluster = null;
        if (c != null) {
            int type = c.getInt(c.getColumnIndex("type"));
            int msgType = c.getInt(c.getColumnIndex("msg_type"));
            long msgId = c.getLong(c.getColumnIndex("msg_id"));
            // If the chat message for this row can no longer be found, no cluster is built and
            // null is returned, so callers must handle null for such rows.
            ChatMessage2 chatMessage = CallLogLogic.getInstance().findChatMessage(msgId, msgType);
            if (chatMessage != null) {
                // 0: download, 1: upload
                if (type == 0) {
                    cluster = new DownloadCluster(chatMessage);
                } else if (type == 1) {
                    cluster = new UploadCluster(chatMessage);
                }
                cluster.setProgress(c.getInt(c.getColumnIndex("_id")));
                cluster.setCurrentIndex(c.getInt(c.getColumnIndex("next_element")));
                cluster.setPriority(c.getInt(c.getColumnIndex("element_amount")));
                cluster.setVideoJson(c.getString(c.getColumnIndex("video")));
                cluster.setState(c.getInt(c.getColumnIndex("state")));
            }
        }
        return cluster;
    }
}
