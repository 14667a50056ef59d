/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.SQLException). SQLCipher's native library has no
 * build for this JVM, so the net.sqlcipher classes here hand every call on to Android's own
 * android.database.sqlite, which stores the databases unencrypted.
 */
package net.sqlcipher;

/**
 * An error from the database. It extends Android's SQLException, so code catching either type sees
 * it.
 */
public class SQLException extends android.database.SQLException {

    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
