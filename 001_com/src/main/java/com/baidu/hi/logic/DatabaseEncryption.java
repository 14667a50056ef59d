package com.baidu.hi.logic;

import android.content.Context;

/**
 * The state of the encrypted databases as the login, the splash and the log reporter see it. The
 * keys and files themselves are handled by CipherDbKeyLogic.
 */
public class DatabaseEncryption {

    private static volatile DatabaseEncryption instance;

    /**
     * Whether the encryption of the databases is switched on; each login turns it off.
     */
    private static volatile boolean enabled = true;

    private DatabaseEncryption() {
    }

    public static DatabaseEncryption getInstance() {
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
        DatabaseEncryption.enabled = enabled;
    }

    /**
     * The saved users are kept in the common database, so they can be read once it exists.
     */
    public static boolean isUserDbReady() {
        return CipherDbKeyLogic.isCommonDbReady();
    }

    /**
     * "1" while the encryption is switched on, else "0".
     */
    public static String getEncryptionState() {
        return enabled ? "1" : "0";
    }

    /**
     * Checks that the databases of the user with this imid open with their key; false when they
     * had to be dropped or the key is still awaited.
     */
    public boolean checkDatabase(Context context, String imid) {
        return CipherDbKeyLogic.getInstance().checkUserDbKeyValidity(context, imid);
    }
}
