/*
 * Maps NotesDirEntity objects to and from rows of the "noteDir" table. cursorToDir reads each
 * listed column by name into a new entity, and dirToValues writes the same eight fields back. The
 * BaseDao hooks fromCursor and toContentValues delegate to these two methods.
 */
package com.baidu.hi.notes.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.db.BaseDao;
import com.baidu.hi.notes.bean.NotesDirEntity;

/**
 * 目录本地数据访问
 */

public class NotesDirDao extends BaseDao {
    /**
     * The list has no _id, and the rank field of NotesDirEntity has no column here, so only these
     * eight fields round-trip.
     */
    private static final String[] COLUMNS = new String[] {
            "dirId",
            "dirType",
            "name",
            "num",
            "createTime",
            "updateTime",
            "deleted",
            "synced"
    };

    public static NotesDirDao getInstance() {
        return null;
    }

    /**
     * Unlike cursorToNote, this has no null check, so the cursor must be non-null and positioned
     * on a row.
     */
    protected NotesDirEntity cursorToDir(Cursor cursor) {
        NotesDirEntity notesDirEntity = new NotesDirEntity();
        notesDirEntity.setDirId(cursor.getLong(cursor.getColumnIndex("dirId")));
        notesDirEntity.setDirType(cursor.getInt(cursor.getColumnIndex("dirType")));
        notesDirEntity.setDirName(cursor.getString(cursor.getColumnIndex("name")));
        notesDirEntity.setNum(cursor.getInt(cursor.getColumnIndex("num")));
        notesDirEntity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        notesDirEntity.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        // deleted and synced read as true only when they hold exactly 1.
        notesDirEntity.setDelete(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        notesDirEntity.setSync(cursor.getInt(cursor.getColumnIndex("synced")) == 1);
        return notesDirEntity;
    }

    protected ContentValues dirToValues(NotesDirEntity notesDirEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dirId", notesDirEntity.getDirId());
        contentValues.put("dirType", notesDirEntity.getDirType());
        contentValues.put("name", notesDirEntity.getDirName());
        contentValues.put("num", notesDirEntity.getNum());
        contentValues.put("createTime", notesDirEntity.getCreateTime());
        contentValues.put("updateTime", notesDirEntity.getUpdateTime());
        // Booleans go in as Boolean values, which SQLite stores as 1 or 0, so cursorToDir reads
        // them back unchanged.
        contentValues.put("deleted", notesDirEntity.isDelete());
        contentValues.put("synced", notesDirEntity.isSync());
        return contentValues;
    }

    @Override
    protected String getTableName() {
        return "noteDir";
    }

    @Override
    protected Object fromCursor(final Cursor cursor) {
        return cursorToDir(cursor);
    }

    /**
     * Casts without a check, so passing anything but a NotesDirEntity throws ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(final Object obj) {
        return dirToValues((NotesDirEntity) obj);
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }
}
