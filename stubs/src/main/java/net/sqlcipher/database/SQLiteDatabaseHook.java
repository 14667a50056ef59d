/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabaseHook). SQLCipher's
 * native library has no build for this JVM, so the net.sqlcipher classes here hand every call on to
 * Android's own android.database.sqlite. There is no key to apply here: SQLiteOpenHelper runs
 * preKey and then postKey each time it opens a connection, before onCreate/onUpgrade/onOpen.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    /** Runs on a newly opened connection, where SQLCipher would run it before applying the key. */
    void preKey(SQLiteDatabase database);

    /** Runs right after preKey, where SQLCipher would run it after applying the key. */
    void postKey(SQLiteDatabase database);
}
