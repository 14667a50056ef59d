/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteStatement). SQLCipher's native
 * library has no build for this JVM, so the net.sqlcipher classes here hand every call on to
 * Android's own android.database.sqlite.
 */
package net.sqlcipher.database;

/**
 * A compiled statement, handed on to Android's android.database.sqlite.SQLiteStatement.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int executeUpdateDelete() {
        try {
            return statement.executeUpdateDelete();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void close() {
        statement.close();
    }
}
