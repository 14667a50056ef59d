/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.Cursor). SQLCipher's native library has no
 * build for this JVM, so the net.sqlcipher classes here hand every call on to Android's own
 * android.database.sqlite.
 */
package net.sqlcipher;

/**
 * The cursor type that SQLiteDatabase.query and rawQuery return; it adds nothing to Android's.
 */
public interface Cursor extends android.database.Cursor {
}
