/*
 * A lazily created singleton that answers start-up questions about the encrypted databases by
 * handing them to CipherDbKeyLogic. One process-wide switch decides whether checkDatabase still
 * asks for a key check. setEnabled(false) must run before checkDatabase for the check to be
 * skipped. The static helpers need no instance.
 */
package com.baidu.hi.logic;

import android.content.Context;

/**
 * The state of the encrypted databases as the login, the splash and the log reporter see it. The
 * keys and files themselves are handled by CipherDbKeyLogic.
 */
public class DatabaseEncryption {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile DatabaseEncryption instance;

    /**
     * Whether the user's databases are still to be checked against their key at start; each login
     * turns it off, as the login itself gets and checks the key (CipherDbKeyLogic).
     */
    private static volatile boolean enabled = true;

    private DatabaseEncryption() {
    }

    public static DatabaseEncryption getInstance() {
        // The unlocked check is the fast path once the instance exists. The second check, under
        // the lock, stops two threads that both saw null from each making one.
        if (instance == null) {
            synchronized (DatabaseEncryption.class) {
                if (instance == null) {
                    instance = new DatabaseEncryption();
                }
            }
        }
        return instance;
    }

    public static void setEnabled(boolean enabled) {
        // The flag is static and volatile, so a change made on any thread is seen by the next
        // checkDatabase call on every thread.
        DatabaseEncryption.enabled = enabled;
    }

    /**
     * The saved users are kept in the common database, so they can be read once it exists.
     */
    public static boolean isUserDbReady() {
        return CipherDbKeyLogic.isCommonDbReady();
    }

    /**
     * The key of the user's encrypted databases, handed to the log reporter's process so it can
     * open the user's tools database.
     */
    public static String getEncryptionState() {
        return CipherDbKeyLogic.getUserDbKey();
    }

    /**
     * Checks that the databases of the user with this imid open with their key; false when they
     * had to be dropped or the key is still awaited. Once a login has taken over, true.
     */
    public boolean checkDatabase(Context context, String imid) {
        // With the switch off, no key lookup runs and the caller always proceeds as if the
        // databases were fine.
        if (!enabled) {
            return true;
        }
        return CipherDbKeyLogic.getInstance().checkUserDbKeyValidity(context, imid);
    }
}
