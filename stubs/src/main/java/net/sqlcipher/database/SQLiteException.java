/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteException). SQLCipher's native
 * library has no build for this JVM, so the net.sqlcipher classes here hand every call on to
 * Android's own android.database.sqlite.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * An SQLite error. SQLiteDatabase, SQLiteStatement and SQLiteOpenHelper turn Android's
 * android.database.sqlite.SQLiteException into this one, keeping its message.
 */
public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    static SQLiteException from(android.database.sqlite.SQLiteException e) {
        return new SQLiteException(e.getMessage(), e);
    }
}
