package com.baidu.hi.voice.record.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.record.list.ConferenceRecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 点对点通话记录数据库操作类
 *
 */
public class VoipRecordDbUtil extends BaseDao<ConferenceRecord> {

    private VoipRecordDbUtil(String userId) {
        super(userId);
    }

    /**
     * 单例方法
     *
     * @return 点对点通话记录数据库工具类
     */
    public static VoipRecordDbUtil getInstance() {
        String userId = AccountManager2.getInstance().getUserId();
        VoipRecordDbUtil dbUtil = null;
        if (userId != null && !userId.isEmpty()) {
            String dbKey = userId + "_" + "VoipRecordDBUtil";
            dbUtil = (VoipRecordDbUtil) dbUtilMap.get(dbKey);
            if (null == dbUtil) {
                synchronized (VoipRecordDbUtil.class) {
                    dbUtil = (VoipRecordDbUtil) dbUtilMap.get(dbKey);
                    if (null == dbUtil) {
                        dbUtil = new VoipRecordDbUtil(userId);
                        dbUtilMap.put(dbKey, dbUtil);
                    }
                }
            }
        }
        noOp(dbUtil, userId, "VoipRecordDBUtil");
        return dbUtil;
    }

    /**
     * Get multi-call record from cursor
     *
     * @param cursor db cursor
     * @return call record
     */
    protected ConferenceRecord fromCursor(Cursor cursor) {
        int confClass = cursor.getInt(cursor.getColumnIndex("conf_class"));
        String confId = cursor.getString(cursor.getColumnIndex("conf_id"));
        int confType = cursor.getInt(cursor.getColumnIndex("conf_type"));
        String creator = cursor.getString(cursor.getColumnIndex("creator"));
        String imidMembers = cursor.getString(cursor.getColumnIndex("imid_members"));
        long bTime = cursor.getLong(cursor.getColumnIndex("begin"));
        long eTime = cursor.getLong(cursor.getColumnIndex("end"));
        String records = cursor.getString(cursor.getColumnIndex("records"));
        String phones = cursor.getString(cursor.getColumnIndex("phone_members"));

        ConferenceRecord record = new ConferenceRecord();
        record.setConfClass(confClass);
        record.setConfId(confId);
        record.setConfType(confType);
        record.setConfCreator(creator);
        record.decodeImidMember(imidMembers);
        record.setBeginTime(bTime);
        record.setEndTime(eTime);
        record.setRecords(records);
        record.decodePhoneMember(phones);
        return record;
    }

    /**
     * Get all records.
     * @return recent records
     */
    public List<ConferenceRecord> getAllRecords() {
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        List<ConferenceRecord> records = new ArrayList<>();
        try {
            cursor = this.getInstance().rawQuery("select *, max(begin) from voiprecord group by imid_members,phone_members, conf_type order by begin desc limit 30", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ConferenceRecord record = fromCursor(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                closeCursor(cursor);
            }
        }

        long end = System.currentTimeMillis();
        LogUtil.d("VoipRecordDBUtil", "DB pass:" + (end - start) + ": getConferenceRecord");
        return records;
    }

    /**
     * 数据库中是否有有效的通话记录数据
     * @return boolean
     */
    public boolean hasRecords() {
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        boolean hasRecord = false;
        try {
            cursor = this.getInstance().rawQuery("select _id from voiprecord limit 1 ", null);
            if (cursor != null && cursor.getCount() > 0) {
                hasRecord = true;
            }
        } finally {
            if (cursor != null) {
                closeCursor(cursor);
            }
        }

        long end = System.currentTimeMillis();
        LogUtil.d("VoipRecordDBUtil", "DB pass:" + (end - start) + ": hasRecord");
        return hasRecord;
    }

    /**
     * Get the record list by member ids and min etime.
     * @return recent n record list
     */
    public List<ConferenceRecordItem> getRecordItems(String imids, String phones, int confType, long etime) {
        List<ConferenceRecordItem> result = new ArrayList<>();
        List<ConferenceRecord> records = queryRecords(imids, phones, confType);
        for (ConferenceRecord record : records) {
            if (record.getEndTime() < etime) {
                break;
            }
            ConferenceRecordItem item = new ConferenceRecordItem(record);
            if (!item.isMissedCall()) {
                break;
            }
            result.add(item);
        }
        return result;
    }


    /**
     * Build ContentValues by mulitconfence object
     * @param record 通话记录
     * @return content values
     */
    protected ContentValues toContentValues(ConferenceRecord record) {
        ContentValues content = new ContentValues();
        content.put("conf_class", record.getConfClass());
        content.put("conf_id", record.getConfId());
        content.put("conf_type", record.getConfType());
        content.put("creator", record.getConfCreator());
        content.put("imid_members", record.getImidMemberString());
        content.put("begin", record.getBeginTime());
        content.put("end", record.getEndTime());
        content.put("records", record.getRecords());
        content.put("phone_members", record.getPhoneMemberString());
        return content;
    }


    /**
     * get call record
     *
     * @param imids   imids
     * @param phones  phones
     * @param confType 通话类型
     * @return call record
     */
    public List<ConferenceRecord> queryRecords(String imids, String phones, int confType) {
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        List<ConferenceRecord> records = new ArrayList<>();
        try {
            cursor = this.getInstance().rawQuery(
                    "select * from voiprecord where " + "imid_members"
                            + " = ? " + "and " + "phone_members"
                            + " = ? " + "and "
                            + "conf_type"
                            + " = ?"
                            + " order by " + "begin"
                            + " desc" + " limit 30",
                    new String[]{String.valueOf(imids), String.valueOf(phones), String.valueOf(confType)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ConferenceRecord record = fromCursor(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                closeCursor(cursor);
            }
        }
        long end = System.currentTimeMillis();
        LogUtil.d("VoipRecordDBUtil", "DB pass:" + (end - start) + ": getConferenceRecord");
        return records;
    }

    /**
     * Get column names
     * @return columns
     */
    @Override
    protected String[] getColumns() {
        return new String[]{"_id", "conf_class", "conf_id", "conf_type", "creator", "imid_members", "begin", "end", "records", "phone_members"};
    }

    /**
     * Get table name
     * @return table name
     */
    @Override
    protected String getTableName() {
        return "voiprecord";
    }


    /**
     * Delete the record by members
     *
     * @param imids   imids
     * @param phones  phones
     * @param confType 通话类型
     * @return true if delete success
     */
    public boolean deleteRecord(String imids, String phones, int confType) {
        String whereClause = "imid_members" + "=? and " + "phone_members" + "=? and "
                + "conf_type" + "=?";
        String[] whereArgs = new String[]{imids, phones, String.valueOf(confType)};
        boolean ret = getInstance().deleteWhere(whereClause, whereArgs);
        LogUtil.d("VoipRecordDBUtil", "delete record:" + ret + ", membersString:" + imids);
        return ret;
    }


    /**
     * 统计从某个时间点到现在收到的点对点通话的数量.
     * @param btime 起始时间
     * @return 未读数量
     */
    public int countUnread(long btime) {
        //统计未读数
        int count = 0;
        long mineId = AccountManager2.getInstance().getCurrentImid();
        List<ConferenceRecord> allRecords = getAllRecords();
        List<ConferenceRecordItem> items = new ArrayList<>();
        if (allRecords != null && allRecords.size() > 0) {
            for (ConferenceRecord record : allRecords) {
                if (!String.valueOf(mineId).equals(record.getConfCreator())) {
                    ConferenceRecordItem item = new ConferenceRecordItem(record);
                    if (item.isMissedCall()) {
                        items.add(item);
                    }
                }
            }
        }

        if (items.size() > 0) {
            for (ConferenceRecordItem item : items) {
                int latestCount = getRecordItems(item.getRecord().getImidMemberString(), item.getRecord().getPhoneMemberString(), item.getRecord().getConfType(), btime).size();
                count = count + latestCount;
            }
        }

        return count;
    }
}
