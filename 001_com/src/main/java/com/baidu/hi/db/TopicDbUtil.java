/*
 * Stores group records in the "topics" table of the current user's SQLCipher database and keeps
 * TopicCache in step with most writes. Single-field setters follow one pattern: load the topic
 * with get, return early if nothing would change, update the cached object, then write only the
 * changed columns for that _id. Bulk and replace paths (updateTopics, saveTopics, replaceAll,
 * saveOrMergeTopic) first merge the incoming data into the locally known topic from TopicLogic2.
 * That way blank strings and zero timestamps do not overwrite stored values, and validated is
 * reset to 0. Query methods pick rows whose validated column is 0, most recent last_active_time
 * first, and return them for syncing with the server. Instances are created per user id and
 * obtained only through getInstance.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.baidu.hi.cache.TopicCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicIdEntry;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 群组数据库操作类
 */
public class TopicDbUtil extends BaseDao {

    /**
     * 构造函数
     *
     * @param uid 当前登录用户id
     */
    private TopicDbUtil(String uid) {
        // Private, so every instance comes from getInstance and is bound to the uid handed to
        // BaseDao.
        super(uid);
    }

    /**
     * Replaces each topic inside one transaction and returns one flag per input topic, in the same
     * order. For three topics where the second replace throws, the result is [true, false, true].
     * The transaction is still marked successful, so the first and third rows commit. The list
     * comes back shorter than the input only if an error escapes the loop itself.
     */
    private List<Boolean> replaceTopicsInTransaction(List<Topic> result) {
        List<Boolean> ret = new ArrayList<Boolean>();
        SQLiteDatabase mDb = getDbHelper().getDatabase();
        try {
            mDb.beginTransaction();
            for (Topic topic : result) {
                boolean bRet = false;
                try {
                    // The values carry _id set to topic.tid, so this insert-or-replace targets
                    // that topic's row.
                    mDb.replace(getTableName(), null, toContentValues(topic));
                    bRet = true;
                } catch (Exception|Error e) {
                    LogUtil.e("TopicDBUtil", e.getMessage());
                }
                ret.add(bRet);
            }
            // Reached only after the loop finishes. Without it, endTransaction would roll back
            // every replace made in the loop.
            mDb.setTransactionSuccessful();
        } catch (Exception|Error e) {
            LogUtil.e("TopicDBUtil", e.getMessage());
        } finally {
            // Runs on every path, so the transaction is always closed. It commits when marked
            // successful and rolls back otherwise.
            mDb.endTransaction();
        }

        return ret;
    }

    /**
     * Push data skips the local lookup, so pushed topics are cached and written exactly as
     * received. Otherwise each incoming topic is merged into the locally known copy. title,
     * rawName and head are copied only when StringUtils2.isNotNull accepts them. timestamp and
     * lastMsgTime are copied only when non-zero. ownerId is copied unconditionally, so a zero
     * owner does overwrite the stored one.
     */
    private List<Boolean> mergeAndReplace(List<Topic> result, boolean isFromPush) {
        for (int i = 0; i < result.size(); i++) {
            Topic topic = result.get(i);
            Topic local = null;
            if (!isFromPush) {
                local = TopicLogic2.getInstance().getTopic(topic.tid);
            }
            if (local == null) {
                TopicCache.getInstance().put(topic);
            } else {
                if (StringUtils2.isNotNull(topic.title)) {
                    local.title = topic.title;
                }
                if (StringUtils2.isNotNull(topic.rawName)) {
                    local.rawName = topic.rawName;
                }
                local.ownerId = topic.ownerId;
                if (topic.timestamp != 0) {
                    local.timestamp = topic.timestamp;
                }
                if (topic.lastMsgTime != 0) {
                    local.lastMsgTime = topic.lastMsgTime;
                }
                if (StringUtils2.isNotNull(topic.head)) {
                    local.head = topic.head;
                }
                // Setting validated to 0 puts the topic back among the rows that getValidatedIds,
                // getTimestamps and getValidatedTopics select.
                local.hasValid = 0;
                TopicCache.getInstance().put(local);
                // Swaps the merged local object into the caller's list. The row is then written
                // with every field the local copy holds, rather than the defaults of a sparse
                // incoming topic. Callers should expect their list to be modified.
                result.set(i, local);
            }
        }
        return replaceTopicsInTransaction(result);
    }

    /**
     * @return 群组数据库操作类单例
     */
    public static TopicDbUtil getInstance() {
        // Instances are kept per user id under the key "<uid>_TopicDBUtil". With a null or empty
        // uid no instance is created, and the null is passed to noOp before being
        // returned.
        TopicDbUtil mTopicDbUtil = null;
        String identifier = AccountManager.getInstance().getUserId();
        if (identifier != null && !identifier.isEmpty()) {
            String className = "TopicDBUtil";
            String key = identifier + "_" + className;
            mTopicDbUtil = (TopicDbUtil) dbUtilMap.get(key);
            if (mTopicDbUtil == null) {
                synchronized (TopicDbUtil.class) {
                    mTopicDbUtil = (TopicDbUtil) dbUtilMap.get(key);
                    if (mTopicDbUtil == null) {
                        mTopicDbUtil = new TopicDbUtil(identifier);
                        dbUtilMap.put(key, mTopicDbUtil);
                    }
                }
            }
        }
        noOp(mTopicDbUtil, identifier, "TopicDBUtil");
        return mTopicDbUtil;
    }

    @Override
    protected String[] getColumns() {
        // Names the same 26 columns that cursorToTopic reads by name.
        return new String[] {"_id", "head",
                "name", "auto_name",
                "order_name", "owner_id",
                "is_marked", "now_num",
                "max_num", "remark", "scheme",
                "sticky_on_top", "show_nicknames",
                "my_nickname", "my_background",
                "chat_opt", "read_sid2",
                "read_sbid", "timestamp",
                "member_timestamp", "mem_status_timestamp",
                "validated", "last_active_time",
                "need_refresh_members", "corp_id",
                "watermark"
        };
    }

    @Override
    protected String getTableName() {
        return "topics";
    }

    @Override
    protected ContentValues toContentValues(Object o) {
        // Bridges BaseDao's untyped hook to the typed overload. Anything other than a Topic fails
        // the cast.
        return toContentValues((Topic) o);
    }

    @Override
    public long insertEntity(Object value) {
        // Routes through insertTopic so the cache is filled first. insertTopic then calls
        // super.insertEntity, which avoids recursing back into this override.
        return insertTopic((Topic) value);
    }

    @Override
    public boolean updateEntityById(Object value, long topicId) {
        // saveTopic caches the topic and then calls super.updateEntityById, so this override is
        // not re-entered.
        return saveTopic((Topic) value, topicId);
    }

    @Override
    public boolean replaceEntity(Object value) {
        // Replacing through this class merges with the local copy instead of writing the given
        // object verbatim.
        return saveOrMergeTopic((Topic) value);
    }

    /**
     * 更新前先从缓存中移除参数中对应ID的群组
     */
    @Override
    public boolean updateWhere(ContentValues values,
            String whereClause, String[] whereArgs) {
        // Each whereArg is treated as a topic id, and that topic is evicted from the cache so
        // later reads reload the updated row. Arguments that fail to parse are logged and skipped,
        // and so is an id of 0. whereArgs must not be null, since the loop iterates it directly.
        for (String id : whereArgs) {
            long topicId = 0;
            try {
                topicId = Long.parseLong(id);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            if (topicId != 0) {
                TopicCache.getInstance().remove(topicId);
            }
        }

        return super.updateWhere(values, whereClause, whereArgs);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToTopic(cursor);
    }

    /**
     * converts Cursor to Topic
     *
     * @param cursor Cursor
     * @return Topic
     */
    public Topic cursorToTopic(Cursor cursor) {
        // Every field is looked up by column name, so the cursor must project all of these
        // columns. Note that timestamp and member_timestamp are read as ints, while
        // mem_status_timestamp and last_active_time are read as longs.
        Topic topic = new Topic();
        topic.tid = cursor.getLong(cursor
                .getColumnIndex("_id"));
        topic.head = cursor.getString(cursor
                .getColumnIndex("head"));
        topic.title = cursor.getString(cursor
                .getColumnIndex("name"));
        topic.rawName = cursor.getString(cursor
                .getColumnIndex("auto_name"));
        topic.orderName = cursor.getString(cursor
                .getColumnIndex("order_name"));
        topic.ownerId = cursor.getLong(cursor
                .getColumnIndex("owner_id"));
        topic.isMarked = cursor.getInt(cursor
                .getColumnIndex("is_marked"));
        topic.memberCount = cursor.getInt(cursor
                .getColumnIndex("now_num"));
        topic.maxMembers = cursor.getInt(cursor
                .getColumnIndex("max_num"));
        topic.remark = cursor.getString(cursor
                .getColumnIndex("remark"));
        topic.scheme = cursor.getInt(cursor
                .getColumnIndex("scheme"));
        topic.stickyOnTop = cursor.getInt(cursor
                .getColumnIndex("sticky_on_top"));
        topic.showNicknames = cursor.getInt(cursor
                .getColumnIndex("show_nicknames"));
        topic.myNickname = cursor.getString(cursor
                .getColumnIndex("my_nickname"));
        topic.myBackground = cursor.getString(cursor
                .getColumnIndex("my_background"));
        topic.chatOpt = cursor.getInt(cursor
                .getColumnIndex("chat_opt"));
        topic.msgReadId = cursor.getLong(cursor
                .getColumnIndex("read_sid2"));
        topic.msgReadSbmi = cursor.getLong(cursor
                .getColumnIndex("read_sbid"));
        topic.timestamp = cursor.getInt(cursor
                .getColumnIndex("timestamp"));
        topic.memberTimestamp = cursor.getInt(cursor
                .getColumnIndex("member_timestamp"));
        topic.memStatusTimestamp = cursor.getLong(cursor
                .getColumnIndex("mem_status_timestamp"));
        topic.hasValid = cursor.getInt(cursor
                .getColumnIndex("validated"));
        topic.lastMsgTime = cursor.getLong(cursor
                .getColumnIndex("last_active_time"));
        topic.needRefreshMembers = cursor.getInt(cursor
                .getColumnIndex("need_refresh_members"));
        topic.corpId = cursor.getInt(cursor
                .getColumnIndex("corp_id"));
        topic.watermark = cursor.getInt(cursor
                .getColumnIndex("watermark"));
        return topic;
    }

    /**
     * 修改群验证状态
     *
     * @param topicId   topicId
     * @param validateTimestamp 新的验证时间
     * @return 是否操作成功
     */
    public boolean setValidated(long topicId, int validateTimestamp) {
        // Returns false only when the topic cannot be loaded. An unchanged value returns true
        // without a write.
        Topic topic = (Topic) get(topicId);
        if (topic == null) {
            return false;
        }
        if (topic.hasValid == validateTimestamp) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("validated", validateTimestamp);
        // The cached object is updated before the database write. If updateByKey then fails, the
        // cache already holds the new value.
        topic.hasValid = validateTimestamp;
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(topicId));
    }

    /**
     * 设置指定群组收件箱种类
     *
     * @param topicId topicId
     */
    public boolean setScheme(long topicId, int scheme) {
        // Same pattern as setValidated, applied to the scheme column.
        Topic topic = (Topic) get(topicId);
        if (topic == null) {
            return false;
        }
        if (topic.scheme == scheme) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("scheme", scheme);
        topic.scheme = scheme;
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(topicId));
    }

    /**
     * 更新群组信息
     *
     * @param topics       群组列表
     * @param isFromPush   从推送来的信息
     * @return 是否操作成功
     */
    public List<Boolean> updateTopics(List<Topic> topics, boolean isFromPush) {
        // Merging replaces entries of topics in place with the cached local objects.
        return mergeAndReplace(topics, isFromPush);
    }

    /**
     * 更新群组成员时间戳
     *
     * @param topicId       群组ID
     * @param memberTime    成员时间戳
     * @param nowNum        群成员个数
     * @param needRefresh   是否需要刷新成员信息
     * @param isMemTimestamp 是否为成员时间戳
     * @return 是否操作成功
     */
    public boolean updateMemberState(long topicId, int memberTime,
            int nowNum, boolean needRefresh, boolean isMemTimestamp) {
        // Writes on every call, with no unchanged-value check. isMemTimestamp chooses the target
        // column. Example: (5, 1200, 30, true, false) writes member_num_timestamp=1200, now_num=30
        // and need_refresh_members=1 to row 5.
        Topic topic = (Topic) get(topicId);
        if (topic == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (isMemTimestamp) {
            values.put("member_timestamp", memberTime);
            topic.memberTimestamp = memberTime;
        } else {
            values.put("member_num_timestamp", memberTime);
            topic.memberNumTimestamp = memberTime;
        }
        values.put("now_num", nowNum);
        topic.memberCount = nowNum;
        // The boolean is stored as 1 or 0 in both the column and the cached field.
        int needRefreshMember = 0;
        if (needRefresh) {
            needRefreshMember = 1;
        }
        values.put("need_refresh_members", needRefreshMember);
        topic.needRefreshMembers = needRefreshMember;
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(topicId));
    }

    /**
     * 更新指定topic的已读位置
     *
     * @param topicId   id
     * @param essentialId 已读大ID
     * @param readSmallId 已读小ID
     * @return 是否成功
     */
    public boolean updateReadPosition(long topicId, long essentialId, long readSmallId) {
        Topic topic = (Topic) get(topicId);
        if (topic == null) {
            return false;
        }
        // Both parts must match for the early return. essentialId maps to read_sbid/msgReadSbmi,
        // and readSmallId maps to read_sid2/msgReadId.
        if ((topic.msgReadSbmi == essentialId) && (topic.msgReadId == readSmallId)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("read_sbid", essentialId);
        values.put("read_sid2", readSmallId);
        topic.msgReadSbmi = essentialId;
        topic.msgReadId = readSmallId;
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(topicId));
    }

    /**
     * 插入群组至数据库
     *
     * @param topic 群组
     */
    public boolean saveTopic(Topic topic, long topicId) {
        // Calls super so the work goes straight to BaseDao's update, not back through
        // updateEntityById here.
        TopicCache.getInstance().put(topic);
        return super.updateEntityById(topic, topicId);
    }

    public void saveTopics(List<Topic> topics) {
        // Goes through the overridden replaceAll, so each topic is merged with its local copy
        // before the write.
        replaceAll(topics);
    }

    /**
     * 更新多个topic的member num ts和member num
     *
     * @param topics the modified topics
     */
    public void updateMemberNums(List<Topic> topics) {
        // Only topics with a non-zero memberTimestamp and an existing local copy are processed.
        // The incoming memberTimestamp is stored as the local memberNumTimestamp, and
        // need_refresh_members is cleared to 0.
        List<Topic> changedTopics = new ArrayList<Topic>();
        for (Topic topic : topics) {
            if (topic.memberTimestamp != 0) {
                Topic local = TopicLogic2.getInstance().getTopic(topic.tid);
                if (local != null) {
                    ContentValues values = new ContentValues();
                    values.put("member_num_timestamp", topic.memberTimestamp);
                    local.memberNumTimestamp = topic.memberTimestamp;
                    values.put("now_num", topic.memberCount);
                    local.memberCount = topic.memberCount;
                    values.put("need_refresh_members", 0);
                    local.needRefreshMembers = 0;
                    TopicCache.getInstance().put(local);
                    changedTopics.add(local);
                }
            }
        }

        // Calls BaseDao's replaceAll directly. This bypasses the merge in this class's override,
        // which would reset validated to 0. The list may be empty.
        super.replaceAll(changedTopics);
    }

    /**
     * An incoming scheme of 0 is ignored, so this method cannot set a scheme to 0. Only topics
     * whose scheme actually differs from the local copy are written.
     */
    public void updateSchemes(List<Topic> topics) {
        if (topics.size() <= 0) {
            return;
        }
        List<Topic> changedTopics = new ArrayList<>();
        for (Topic topic : topics) {
            if (topic.scheme != 0) {
                Topic local = TopicLogic2.getInstance().getTopic(topic.tid);
                if (local != null && local.scheme != topic.scheme) {
                    ContentValues values = new ContentValues();
                    values.put("scheme", topic.scheme);
                    local.scheme = topic.scheme;
                    TopicCache.getInstance().put(local);
                    changedTopics.add(local);
                }
            }
        }
        super.replaceAll(changedTopics);
    }

    @Override
    public void replaceAll(List values) {
        for (int i = 0; i < values.size(); i++) {
            Topic topic = (Topic) values.get(i);
            Topic local = TopicLogic2.getInstance().getTopic(topic.tid);
            if (local == null) {
                TopicCache.getInstance().put(topic);
            } else {
                if (StringUtils2.isNotNull(topic.title)) {
                    local.title = topic.title;
                }
                if (StringUtils2.isNotNull(topic.rawName)) {
                    local.rawName = topic.rawName;
                }
                local.ownerId = topic.ownerId;
                if (topic.timestamp != 0) {
                    local.timestamp = topic.timestamp;
                }
                if (topic.lastMsgTime != 0) {
                    local.lastMsgTime = topic.lastMsgTime;
                }
                if (StringUtils2.isNotNull(topic.head)) {
                    local.head = topic.head;
                }
                local.hasValid = 0;
                TopicCache.getInstance().put(local);
                values.set(i, local);
            }
        }
        super.replaceAll(values);
    }

    /**
     * Writes read positions for many topics in one batch call. Example: ids [7, 9], essentialIds
     * [100, 200] and smallIds [3, 4] give row 7 read_sbid=100 and read_sid2=3. Only topics already
     * in the cache are updated in memory; no database lookup happens here.
     */
    public boolean updateReadPositions(long[] topicIds, long[] essentialIds, long[] smallIds) {
        List<ContentValues> values = new ArrayList<>();
        // topicIds, essentialIds and smallIds are indexed in parallel and must have the same
        // length. Every topic adds a ContentValues entry, cached or not, which keeps the values
        // list aligned with topicIds.
        for (int i = 0; i < topicIds.length; i++) {
            ContentValues value = new ContentValues();
            long essentialId = essentialIds[i];
            long smallId = smallIds[i];
            value.put("read_sbid", essentialId);
            value.put("read_sid2", smallId);
            Topic t = TopicCache.getInstance().get(topicIds[i]);
            if (t != null) {
                t.msgReadSbmi = essentialId;
                t.msgReadId = smallId;
                TopicCache.getInstance().put(t);
            }

            values.add(value);
        }

        // Each ContentValues entry is paired with the topicIds entry at the same index, matched on
        // the _id column.
        return super.updateBatch(values, "_id", topicIds);
    }

    /**
     * Each key is a topic id. Its list must hold at least two ints: corp_id at index 0 and
     * watermark at index 1. All updates run in one transaction, so an exception from any entry
     * skips setTransactionSuccessful and rolls back the whole batch. Each updateWhere call also
     * evicts that topic from the cache.
     */
    public void updateCorpIds(LongSparseArray<List<Integer>> corpSparse) {
        ContentValues value = new ContentValues();
        SQLiteDatabase mDb = getDbHelper().getDatabase();
        mDb.beginTransaction();
        try {
            for (int i = 0; i < corpSparse.size(); i++) {
                // Reusing one ContentValues works because the same two keys are overwritten on
                // each pass.
                value.put("corp_id", corpSparse.valueAt(i).get(0));
                value.put("watermark", corpSparse.valueAt(i).get(1));
                updateWhere(value, "_id=?", new String[] {String.valueOf
                        (corpSparse.keyAt(i))});
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TopicDBUtil", "updateTopicCorpIds --> " + e.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Returns false when the topic is missing or when both inputs fail StringUtils2.isNull. Only
     * fields that differ from the stored ones are put. Example: stored rawName "A" and head "h1",
     * then a call with ("A", "h2"), writes just head.
     */
    public boolean updateNameAndHead(long id, String autoName, String head) {
        Topic topic = (Topic) get(id);
        if (topic == null) {
            return false;
        }
        if (StringUtils2.isNull(autoName) && StringUtils2.isNull(head)) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (StringUtils2.isNull(topic.rawName) || !topic.rawName.equals(autoName)) {
            values.put("auto_name", autoName);
            topic.rawName = autoName;
        }
        if (StringUtils2.isNull(topic.head) || !topic.head.equals(head)) {
            values.put("head", head);
            topic.head = head;
        }
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(id));
    }

    /**
     * Produces all 27 columns, including member_num_timestamp. _id comes from tid, so replace and
     * insert address that topic's row.
     */
    protected ContentValues toContentValues(Topic topic) {
        ContentValues values = new ContentValues();
        values.put("_id", topic.tid);
        values.put("head", topic.head);
        values.put("name", topic.title);
        values.put("auto_name", topic.rawName);
        values.put("order_name", topic.orderName);
        values.put("owner_id", topic.ownerId);
        values.put("is_marked", topic.isMarked);
        values.put("now_num", topic.memberCount);
        values.put("max_num", topic.maxMembers);
        values.put("remark", topic.remark);
        values.put("scheme", topic.scheme);
        values.put("sticky_on_top", topic.stickyOnTop);
        values.put("show_nicknames", topic.showNicknames);
        values.put("my_nickname", topic.myNickname);
        values.put("my_background", topic.myBackground);
        values.put("chat_opt", topic.chatOpt);
        values.put("read_sid2", topic.msgReadId);
        values.put("read_sbid", topic.msgReadSbmi);
        values.put("timestamp", topic.timestamp);
        values.put("member_timestamp", topic.memberTimestamp);
        values.put("member_num_timestamp", topic.memberNumTimestamp);
        values.put("mem_status_timestamp", topic.memStatusTimestamp);
        values.put("validated", topic.hasValid);
        values.put("last_active_time", topic.lastMsgTime);
        values.put("need_refresh_members", topic.needRefreshMembers);
        values.put("corp_id", topic.corpId);
        values.put("watermark", topic.watermark);
        return values;
    }

    /**
     * 插入群组
     *
     * @param topic 群组
     * @return 插入数据的ID
     */
    public long insertTopic(Topic topic) {
        // The cache is filled before the insert. Calling super.insertEntity avoids re-entering the
        // override above.
        TopicCache.getInstance().put(topic);
        return super.insertEntity(topic);
    }

    /**
     * Applies the same merge rules as mergeAndReplace to a single topic. An unknown topic is
     * cached and written exactly as given.
     */
    public boolean saveOrMergeTopic(Topic topic) {
        Topic local = TopicLogic2.getInstance().getTopic(topic.tid);
        if (local == null) {
            TopicCache.getInstance().put(topic);
            return super.replaceEntity(topic);
        }
        if (StringUtils2.isNotNull(topic.title)) {
            local.title = topic.title;
        }
        if (StringUtils2.isNotNull(topic.rawName)) {
            local.rawName = topic.rawName;
        }
        local.ownerId = topic.ownerId;
        if (topic.timestamp != 0) {
            local.timestamp = topic.timestamp;
        }
        if (topic.lastMsgTime != 0) {
            local.lastMsgTime = topic.lastMsgTime;
        }
        if (StringUtils2.isNotNull(topic.head)) {
            local.head = topic.head;
        }
        local.hasValid = 0;
        TopicCache.getInstance().put(local);
        return super.replaceEntity(local);
    }

    /**
     * Returns false both when the topic is missing and when the flag already matches. This differs
     * from setValidated, which returns true when nothing changed.
     */
    public boolean setNeedRefreshMembers(long mTopicId, boolean needRefresh) {
        Topic topic = (Topic) get(mTopicId);
        if (topic != null) {
            int isNeedRefresh = needRefresh ? 1 : 0;
            if (topic.needRefreshMembers != isNeedRefresh) {
                ContentValues values = new ContentValues();
                values.put("need_refresh_members", isNeedRefresh);
                topic.needRefreshMembers = isNeedRefresh;
                TopicCache.getInstance().put(topic);
                return updateByKey(values, "_id", Long.toString(mTopicId));
            }
        }
        return false;
    }

    /**
     * 获取所有没被验证过的群ID列表
     *
     * @return List<Long>
     */
    public List<Long> getValidatedIds() {
        // Collects the _id of every row with validated = 0, most recent last_active_time first,
        // with no limit. A null cursor gives an empty list.
        List<Long> rList = new ArrayList<Long>();
        String hasValidateTimestamp = Integer.toString(0);
        //查出时间戳为"0"的集合，未验证过的群组ID
        Cursor cursor = queryOrderBy(new String[] {"_id"},
                "validated" + " = ?",
                new String[] {hasValidateTimestamp},
                "last_active_time" + "  desc");
        if (cursor != null) {
            // 当数据中有记录时，移动到第一条，然后循环遍历
            if (cursor.moveToFirst()) {
                do {
                    rList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        }
        closeCursor(cursor);
        return rList;
    }

    /**
     * Uses the same filter and order, but stops at 100 rows. Each id is paired with its
     * member_num_timestamp, and the third constructor argument is false here (getTimestamps passes
     * true).
     */
    public List<TopicIdEntry> getMemberNumTimestamps() {
        List<TopicIdEntry> rList = new ArrayList<TopicIdEntry>();
        String hasValidateTimestamp = Integer.toString(0);
        Cursor cursor = queryOrderAndLimit(new String[] {"_id",
                        "member_num_timestamp"},
                "validated" + " = ?",
                new String[] {hasValidateTimestamp},
                "last_active_time" + "  desc",
                String.valueOf(100));
        if (cursor != null) {
            // 当数据中有记录时，移动到第一条，然后循环遍历
            if (cursor.moveToFirst()) {
                do {
                    TopicIdEntry eachItem = new TopicIdEntry(cursor.getLong(cursor
                            .getColumnIndex("_id")),
                            cursor.getInt(cursor.getColumnIndex(
                                    "member_num_timestamp")), false);
                    rList.add(eachItem);
                } while (cursor.moveToNext());
            }
        }
        closeCursor(cursor);
        return rList;
    }

    /**
     * 获取需要向服务器同步的群组ID与时间戳
     *
     * @return List<TopicIdEntry>
     */
    public List<TopicIdEntry> getTimestamps() {
        // Has no row limit. Columns are read by position, 0 for _id and 1 for timestamp, which
        // matches the projection order.
        List<TopicIdEntry> rList = new ArrayList<TopicIdEntry>();
        String hasValidateTimestamp = Integer.toString(0);
        Cursor cursor = queryOrderBy(new String[] {"_id",
                        "timestamp"},
                "validated" + " = ?",
                new String[] {hasValidateTimestamp},
                "last_active_time" + "  desc");
        if (cursor != null) {
            // 当数据中有记录时，移动到第一条，然后循环遍历
            if (cursor.moveToFirst()) {
                do {
                    TopicIdEntry eachItem = new TopicIdEntry(cursor.getLong(0),
                            cursor.getInt(1), true);
                    rList.add(eachItem);
                } while (cursor.moveToNext());
            }
        }
        closeCursor(cursor);
        return rList;
    }



    /**
     * 需要向服务器同步的群组。选取群组的原则，按活跃时间倒序选取前100个没经过验证的群。
     *
     * @return List<Topic>
     */
    public List<Topic> getValidatedTopics() {
        // Returns full topics rather than ids, limited to the 100 most recently active rows with
        // validated = 0.
        String hasValidateTimestamp = Integer.toString(0);
        String resultLimit = Integer.toString(100);
        return findListOrdered("validated" + "=?",
                new String[] {hasValidateTimestamp},
                "last_active_time" + "  desc",
                resultLimit);

    }

    /**
     * 重置群组corpId
     */
    public boolean resetCorpIds() {
        // With an empty where clause and no arguments, the updateWhere override evicts nothing, so
        // cached topics keep their previous corpId.
        ContentValues values = new ContentValues();
        values.put("corp_id", 0);
        return updateWhere(values, "", new String[] {});
    }

    /**
     * 设置群组化状态时间戳
     *
     * @param topicId        群组ID
     * @param StatusTimestamp 状态时间戳
     * @return 是否成功
     */
    public boolean setMemStatusTimestamp(long topicId, long StatusTimestamp) {
        // Same pattern as setValidated, applied to mem_status_timestamp.
        Topic topic = (Topic) get(topicId);
        if (topic == null) {
            return false;
        }
        if (topic.memStatusTimestamp == StatusTimestamp) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("mem_status_timestamp", StatusTimestamp);
        topic.memStatusTimestamp = StatusTimestamp;
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(topicId));
    }

    /**
     * 设置群消息最后活跃时间
     *
     * @param topicId    群组ID
     * @param lastActiveTime 最后活跃时间
     * @return 是否成功
     */
    public boolean setLastActiveTime(long topicId, long lastActiveTime) {
        // Only moves the time forward. With 500 stored, a call with 400 returns true and writes
        // nothing, while a call with 600 writes 600.
        Topic topic = (Topic) get(topicId);
        if (topic == null) {
            return false;
        }
        if (topic.lastMsgTime >= lastActiveTime) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("last_active_time", lastActiveTime);
        topic.lastMsgTime = lastActiveTime;
        TopicCache.getInstance().put(topic);
        return updateByKey(values, "_id", Long.toString(topicId));
    }
}
