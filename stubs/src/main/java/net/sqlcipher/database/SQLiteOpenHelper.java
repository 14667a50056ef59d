/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper). SQLCipher's native
 * library has no build for this JVM, so this helper hands on to Android's own
 * android.database.sqlite.SQLiteOpenHelper: same file (context.getDatabasePath(name)), same
 * onCreate/onUpgrade/onOpen calls, the hook's preKey and postKey run on each new connection.
 * The password given to getWritableDatabase can't encrypt anything here: the file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final SQLiteDatabaseHook hook;
    private final Delegate delegate;
    private SQLiteDatabase current;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    /**
     * The factory is ignored and Android's default cursors are always used. SQLCipher's helper
     * hands the factory on to the database it opens, to make that database's cursors.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        this.hook = hook;
        this.delegate = new Delegate(context, name, version);
    }

    /**
     * Opens (creating or upgrading as needed) the database for reading and writing. The password
     * is not used: see the top of this file.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(delegate.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public synchronized void close() {
        delegate.close();
        current = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.unwrap() != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    private final class Delegate extends android.database.sqlite.SQLiteOpenHelper {

        Delegate(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            if (hook != null) {
                SQLiteDatabase database = wrap(db);
                hook.preKey(database);
                hook.postKey(database);
            }
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
