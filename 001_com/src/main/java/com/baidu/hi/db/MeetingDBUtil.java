/*
 * Maps MeetingEntity objects to the meeting_info table in the current account's database. Each
 * getter in toContentValues pairs with a setter in parseMeeting under the same column name.
 * insertIfAbsent adds a minimal row only when no row with that id exists. The instance is per
 * account and shared through dbUtilMap.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.MeetingEntity;
import com.baidu.hi.utils.LogUtil;

public class MeetingDBUtil extends BaseDao {

    private MeetingDBUtil(String databaseName) {
        super(databaseName);
    }

    /**
     * Returns null when no user is logged in.
     */
    public static MeetingDBUtil getMeetingDBUtil() {
        MeetingDBUtil sInstance = null;
        String accountName = AccountManager.getInstance().getCurrentUserId();
        if (accountName != null && !accountName.isEmpty()) {
            String key = accountName + "_" + "MeetingDBUtil";
            // Double-checked creation: an unlocked read first, then a re-check under the class
            // lock, so one account never gets two instances.
            sInstance = (MeetingDBUtil) dbUtilMap.get(key);
            if (sInstance == null) {
                synchronized (MeetingDBUtil.class) {
                    sInstance = (MeetingDBUtil) dbUtilMap.get(key);
                    if (sInstance == null) {
                        sInstance = new MeetingDBUtil(accountName);
                        dbUtilMap.put(key, sInstance);
                    }
                }
            }
        }
        noOp(sInstance, accountName, "MeetingDBUtil");
        return sInstance;
    }

    /**
     * Writes _id and all other columns. The column names must match getColumns and parseMeeting
     * exactly, including meetring_email as spelled.
     */
    protected ContentValues toContentValues(MeetingEntity meeting) {
        ContentValues cv = new ContentValues();
        cv.put("_id", meeting.getId());
        cv.put("name", meeting.getName());
        cv.put("capacity", meeting.getCapacity());
        cv.put("video", meeting.getVideo());
        cv.put("meeting_tel", meeting.getMeetingTel());
        cv.put("meetring_email", meeting.getMeetingEmail());
        cv.put("model", meeting.getModel());
        cv.put("serial_number", meeting.getSerialNumber());
        cv.put("location", meeting.getLocation());
        cv.put("device_info", meeting.getDeviceInfo());
        cv.put("hibox_imid", meeting.getImid());
        cv.put("timestamp", meeting.getTimestamp());
        return cv;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return parseMeeting(cursor);
    }

    /**
     * An existing row is left unchanged even when its imid differs from the argument.
     */
    public void insertIfAbsent(long meetingId, String imid) {
        try {
            MeetingEntity meetingEntity = (MeetingEntity) get(meetingId);
            if (meetingEntity == null) {
                meetingEntity = new MeetingEntity();
                meetingEntity.setId(meetingId);
                // A null or non-numeric imid makes Long.parseLong throw NumberFormatException. It
                // is caught below and logged, and nothing is inserted.
                meetingEntity.setImid(Long.parseLong(imid));
                // The new row carries only id and imid; the other fields keep whatever
                // MeetingEntity holds by default.
                insertEntity(meetingEntity);
            }
        } catch (NumberFormatException e) {
            LogUtil.e("MeetingDBUtil", "", e);
        }
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"_id", "name", "capacity", "video", "meeting_tel", "meetring_email", "model", "serial_number", "location", "device_info", "hibox_imid", "timestamp"};
    }

    @Override
    protected String getTableName() {
        return "meeting_info";
    }

    @Override
    protected ContentValues toContentValues(Object entity) {
        return toContentValues((MeetingEntity) entity);
    }

    /**
     * The cursor must be positioned on a row and contain every column named here, since each is
     * looked up through getColumnIndex.
     */
    protected MeetingEntity parseMeeting(Cursor cursor) {
        MeetingEntity meeting = new MeetingEntity();
        meeting.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        meeting.setName(cursor.getString(cursor.getColumnIndex("name")));
        meeting.setCapacity(cursor.getInt(cursor.getColumnIndex("capacity")));
        meeting.setVideo(cursor.getInt(cursor.getColumnIndex("video")));
        meeting.setMeetingTel(cursor.getString(cursor.getColumnIndex("meeting_tel")));
        meeting.setMeetingEmail(cursor.getString(cursor.getColumnIndex("meetring_email")));
        meeting.setModel(cursor.getString(cursor.getColumnIndex("model")));
        meeting.setSerialNumber(cursor.getString(cursor.getColumnIndex("serial_number")));
        meeting.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        meeting.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
        meeting.setImid(cursor.getLong(cursor.getColumnIndex("hibox_imid")));
        meeting.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return meeting;
    }
}
