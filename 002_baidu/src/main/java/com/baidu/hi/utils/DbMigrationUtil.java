package com.baidu.hi.utils;

import android.database.Cursor;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Schema changes of database upgrades: adding a column that an older table lacks.
 */
public class DbMigrationUtil {
    private static final String TAG = "DbMigrationUtil";

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Adds the column of the given type to the table unless it is there already; a default value,
     * when given, fills the existing rows.
     */
    public static void addColumn(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        if (hasColumn(db, table, column)) {
            return;
        }
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type;
        if (!TextUtils.isEmpty(defaultValue)) {
            sql += " DEFAULT " + android.database.DatabaseUtils.sqlEscapeString(defaultValue);
        }
        LogUtil.i(TAG, sql);
        db.execSQL(sql);
    }
}
