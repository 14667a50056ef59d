/*
 * Keeps the calendar_map table, which links an owner (owner_type, owner_key, gen_id) to a
 * calendar_id, for the current account. saveCalendarMap and deleteCalendarMap both find the
 * existing row through findByOwner, whose three values act as the lookup key. Save then updates
 * that row or inserts a new one. entryToValues and cursorToMap convert between CalendarEvent and
 * rows, and cursorToMap also reads _id into the record id that updates and deletes use.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.calendar.CalendarEvent;
import com.baidu.hi.common.AccountManager;

/**
 * 日程映射<br/>
 */
public class CalendarDBUtil extends BaseDao {

    /**
     * 构造函数
     * @param baiduid 百度ID
     */
    private CalendarDBUtil(String baiduid) {
        super(baiduid);
    }

    /**
     * 获取CalendarDBUtil的实例
     * @return CalendarDBUtil
     */
    public static CalendarDBUtil getInstance() {
        // Stays null when no user id is signed in; otherwise one instance per account is cached
        // under "<user id>_CalendarDBUtil", created once under the class lock.
        CalendarDBUtil dao = null;
        String baiduid = AccountManager.getInstance().getCurrentUserId();

        if (baiduid != null && !baiduid.isEmpty()) {
            String key = baiduid + "_" + "CalendarDBUtil";

            dao = (CalendarDBUtil) dbUtilMap.get(key);

            if (dao == null) {
                synchronized (CalendarDBUtil.class) {
                    dao = (CalendarDBUtil) dbUtilMap.get(key);
                    if (dao == null) {
                        dao = new CalendarDBUtil(baiduid);
                        dbUtilMap.put(key, dao);
                    }
                }
            }
        }

        noOp(dao, baiduid, "CalendarDBUtil");
        return dao;
    }

    @Override
    protected String getTableName() {
        return "calendar_map";
    }

    /**
     * _id is not written here; the record id reaches updateEntityById as a separate argument.
     */
    public ContentValues entryToValues(CalendarEvent calendar) {
        ContentValues values = new ContentValues();
        values.put("owner_type", calendar.getType());
        values.put("owner_key", calendar.getSourceId());
        values.put("gen_id", calendar.getSourceTag());
        values.put("calendar_id", calendar.getEventId());
        return values;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return entryToValues((CalendarEvent) entity);
    }

    public long saveCalendarMap(CalendarEvent map) {
        if (map == null) {
            // -1 is the failure value, the same one deleteCalendarMap returns when no row matches.
            return -1;
        }

        CalendarEvent o = findByOwner(map.getType(), map.getSourceId(), map.getSourceTag());
        // When a row with the same owner triple exists, it is overwritten with the incoming values
        // and its stored row id is returned, so no duplicate row is inserted.
        if (o != null) {
            o.setEventId(map.getEventId());
            o.setSourceTag(map.getSourceTag());
            o.setSourceId(map.getSourceId());
            o.setType(map.getType());
            updateEntityById(o, o.getRecordId());
            return o.getRecordId();
        } else {
            return insertEntity(map);
        }
    }

    /**
     * 删除日程的同步结果
     * @param map CalendarEvent 日程事件，需要有owner_type、owner_key和gen_id数据
     * @return long 被删除记录的ID，未找到时返回-1
     */
    public long deleteCalendarMap (CalendarEvent map) {
        // map must be non-null here; unlike saveCalendarMap, this method has no null check before
        // calling getType.
        CalendarEvent o = findByOwner(map.getType(), map.getSourceId(), map.getSourceTag());
        if (o != null) {
           deleteById(o.getRecordId());
           return o.getRecordId();
        } else {
            return -1;
        }
    }

    public CalendarEvent findByOwner(int ownerType, String ownerKey, String genId) {
        // ownerType is bound as its decimal string, e.g. 2 becomes "2".
        String selection = " owner_type=? and owner_key=? and gen_id=? ";
        String[] selectionArgs = new String[] {
                ownerType + "", ownerKey, genId
        };
        
        return (CalendarEvent) findOneWhere(selection, selectionArgs);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToMap(cursor);
    }

    public CalendarEvent cursorToMap(Cursor cursor) {
        CalendarEvent map = new CalendarEvent();
        // Each column is found by name, which works only if the query included it; getColumns
        // lists all five.
        map.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
        map.setEventId(cursor.getLong(cursor.getColumnIndex("calendar_id")));
        map.setSourceTag(cursor.getString(cursor.getColumnIndex("gen_id")));
        map.setSourceId(cursor.getString(cursor.getColumnIndex("owner_key")));
        map.setType(cursor.getInt(cursor.getColumnIndex("owner_type")));
        return map;
    }

    @Override
    protected String[] getColumns() {
        return new String[] {
                "_id", "owner_type", "owner_key", "gen_id", "calendar_id"
        };
    }

}
