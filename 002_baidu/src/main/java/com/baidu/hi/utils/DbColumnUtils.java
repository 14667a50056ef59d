/*
 * Adds a column to an SQLCipher table only when the table does not already report it, then fills
 * every existing row with a default. addColumnIfAbsent drives the flow. hasColumn runs probeTable
 * first and then reads column names from an empty result set. Only a miss leads to the ALTER
 * statement from buildAddColumnSql, followed by a table-wide update.
 */
package com.baidu.hi.utils;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class DbColumnUtils {

    /**
     * Runs a one-row query and closes it at once. Its result is never read, and any exception is
     * printed and swallowed.
     */
    private static void probeTable(final SQLiteDatabase db, final String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1 OFFSET 0", null);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 判断列存在，如果不存在则创建列并且赋默认值
     */
    public static void addColumnIfAbsent(final SQLiteDatabase db, final String tableName,
                                         final String columnName, final String columnDefinition,
                                         final String defaultValue) {
        if (!hasColumn(db, tableName, columnName)) {
            db.execSQL(buildAddColumnSql(tableName, columnName, columnDefinition));
            final ContentValues values = new ContentValues();
            values.put(columnName, defaultValue);
            // The where clause is null, so the update touches every row, and rows that existed
            // before the ALTER also get defaultValue.
            db.update(tableName, values, null, null);
        }
    }

    private static boolean hasColumn(final SQLiteDatabase db, final String tableName, final String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            probeTable(db, tableName);
            // LIMIT 0 returns no rows but still carries the table's column names, which is all
            // getColumnIndex needs; it gives -1 for a name that is absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (null != cursor) {
                result = cursor.getColumnIndex(columnName) != -1;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private static String buildAddColumnSql(final String table, final String column,
                                            final String columnDefinition) {
        // The column name is wrapped in brackets and the table name is not; (t, c, "TEXT") gives
        // "alter table t add [c] TEXT".
        return "alter table " + table + " add [" + column + "] " + columnDefinition;
    }
}
