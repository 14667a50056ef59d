/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase). SQLCipher's native
 * library has no build for this JVM, so this class hands every call on to Android's own
 * android.database.sqlite.SQLiteDatabase. Nothing is encrypted here: the password that callers give
 * SQLiteOpenHelper.getWritableDatabase can't encrypt a plain SQLite file and is not used, and
 * cipher PRAGMAs (cipher_default_kdf_iter, ...) are ones SQLite doesn't know and ignores.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

/**
 * A database connection; SQLiteOpenHelper makes one for each Android connection it opens.
 */
public class SQLiteDatabase {

    /**
     * SQLCipher's cursor factory. Callers only ever pass null; Android's default cursors are used.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase unwrap() {
        return db;
    }

    /**
     * SQLCipher loads its native library here. Android's SQLite is built in, so there is nothing
     * to load.
     */
    public static void loadLibs(Context context) {
    }

    public static void releaseMemory() {
        android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    public void execSQL(String sql) throws SQLException {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * Runs a statement whatever it returns (a PRAGMA that answers with a row, for one), dropping
     * any result, as SQLCipher's rawExecSQL does.
     */
    public void rawExecSQL(String sql) {
        android.database.Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new CipherCursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy,
                    having, orderBy, limit));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /** Returns the new row id, or -1 on an error (which, as in SQLCipher, is not thrown). */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /** Returns the row id, or -1 on an error (which, as in SQLCipher, is not thrown). */
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) throws SQLException {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * The transaction calls, replace, isOpen and close let Android's
     * android.database.sqlite.SQLiteException through unconverted, and so do errors raised later
     * while a returned cursor moves. SQLCipher throws its own
     * net.sqlcipher.database.SQLiteException. A catch of net.sqlcipher.SQLException here misses
     * Android's type, since the two only share android.database.SQLException.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    @SuppressWarnings("deprecation")
    public void setLockingEnabled(boolean lockingEnabled) {
        db.setLockingEnabled(lockingEnabled);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    /** Android's cursor under the type that SQLCipher's queries return. */
    private static final class CipherCursor extends android.database.CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
