/*
 * Stores plugin metadata in one SQLite table named plugin and reads it back as Plugin objects. A
 * lazily created singleton sets up a shared open helper and a single-thread executor, and these
 * static fields exist only after getInstance has run once. Each write method wraps its SQL in a
 * DatabaseTransaction and runs it in one of two ways: synchronously on the caller's thread,
 * returning the transaction's success flag, or on the executor, returning true at once. After a
 * write changes at least one row, the per-package PluginCache is updated to match. Reads run
 * directly on the caller's thread and turn each cursor row into a Plugin.
 */
package com.baidu.searchbox.aps.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PluginControl {
    private static final String TAG = "PluginControl";

    /**
     * SQLiteOpenHelper compares DB_VERSION with the version stored in this file to decide whether
     * to call onCreate or onUpgrade.
     */
    private static final String DB_NAME = "searchbox_aps.db";
    private static final int DB_VERSION = 1;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile PluginControl sInstance = null;

    /**
     * Set once inside getInstance and shared by every query and write path; the database itself
     * opens lazily on the first getReadableDatabase or getWritableDatabase call.
     */
    private static DatabaseHelper sHelper;

    /**
     * A single worker thread, so async transactions run one at a time in the order they were
     * submitted.
     */
    private static Executor sExecutor;

    /**
     * Column names come from PluginColumn.name(), so they match the keys used in ContentValues and
     * in cursor lookups; renaming an enum constant changes the schema. _id is INTEGER PRIMARY KEY,
     * an alias for the rowid, which SQLite assigns because no write path supplies it. Defaults
     * apply only when an insert omits a column. For example, inserting a Plugin whose maxCache is
     * 0 leaves max_cache out of the values, so it is stored as 10. package_name has no UNIQUE
     * constraint, so one package can have several rows, such as one row per type.
     */
    private static String getCreateTableSQL(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ")
                .append("plugin")
                .append("(")
                .append(PluginColumn._id.name()).append(" INTEGER PRIMARY KEY,")
                .append(PluginColumn.package_name.name()).append(" TEXT NOT NULL,")
                .append(PluginColumn.name.name()).append(" TEXT,")
                .append(PluginColumn.description.name()).append(" TEXT,")
                .append(PluginColumn.update_version.name()).append(" LONG,")
                .append(PluginColumn.icon_url.name()).append(" TEXT,")
                .append(PluginColumn.download_url.name()).append(" TEXT,")
                .append(PluginColumn.removable.name()).append(" INTEGER,")
                .append(PluginColumn.visible.name()).append(" INTEGER,")
                .append(PluginColumn.version.name()).append(" LONG,")
                .append(PluginColumn.signature.name()).append(" TEXT,")
                .append(PluginColumn.behavior.name()).append(" TEXT,")
                .append(PluginColumn.install_tip.name()).append(" TEXT,")
                .append(PluginColumn.type.name()).append(" INTEGER DEFAULT 0,")
                .append(PluginColumn.enable.name()).append(" INTEGER DEFAULT 1,")
                .append(PluginColumn.invoke_methods.name()).append(" TEXT,")
                .append(PluginColumn.accessable.name()).append(" INTEGER DEFAULT 0,")
                .append(PluginColumn.max_cache.name()).append(" INTEGER DEFAULT 10,")
                .append(PluginColumn.patch_url.name()).append(" TEXT,")
                .append(PluginColumn.patch_md5.name()).append(" TEXT,")
                .append(PluginColumn.full_apk_md5.name()).append(" TEXT,")
                .append(PluginColumn.dependence.name()).append(" TEXT,")
                .append(PluginColumn.apk_size.name()).append(" TEXT,")
                .append(PluginColumn.realtime_upload.name()).append(" INTEGER DEFAULT 0,")
                .append(PluginColumn.broken.name()).append(" INTEGER DEFAULT 0,")
                .append(PluginColumn.need_remove.name()).append(" INTEGER DEFAULT 0,")
                .append(PluginColumn.cmd_list.name()).append(" TEXT);");
        // Columns declared LONG get NUMERIC affinity under SQLite's type-name rules, because the
        // name contains no INT.
        return sql.toString();
    }

    /**
     * Double-checked locking: the executor and helper are assigned before the volatile write of
     * sInstance, so any thread that sees a non-null instance also sees both. The helper keeps the
     * application context, and the context passed on later calls is ignored.
     */
    public static PluginControl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PluginControl.class) {
                if (sInstance == null) {
                    // Built with a single thread and the default factory, so async tasks queue in
                    // submission order.
                    sExecutor = Executors.newSingleThreadExecutor(Executors
                            .defaultThreadFactory());
                    DatabaseHelper dbHelper = new DatabaseHelper(
                            context.getApplicationContext(),
                            DB_NAME, DB_VERSION);
                    sHelper = dbHelper;
                    sInstance = new PluginControl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each constant's name is a column name. Ordinals are not used in this file, and reads find
     * columns through getColumnIndex, so constant order does not need to match the order of
     * columns in the CREATE statement.
     */
    public static enum PluginColumn {
        _id,
        package_name,
        name,
        description,
        update_version,
        icon_url,
        download_url,
        removable,
        visible,
        version,
        signature,
        install_tip,
        behavior,
        type,
        accessable,
        enable,
        invoke_methods,
        dependence,
        max_cache,
        full_apk_md5,
        patch_url,
        patch_md5,
        apk_size,
        realtime_upload,
        broken,
        need_remove,
        cmd_list
    }

    /**
     * Opens searchbox_aps.db. onCreate runs only when the file does not yet exist, and it creates
     * the plugin table.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        private void createTable(SQLiteDatabase db) {
            db.execSQL(getCreateTableSQL());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }
    }

    /**
     * Builds the partial row used by updatePluginCommonValue. Null strings are left out, so the
     * stored values for those columns stay as they are. maxCache is written only when it is
     * positive. The four flags are always written as 1 or 0, so every call overwrites them. For
     * example, a Plugin with name null and visible false keeps the stored name and sets visible to
     * 0.
     */
    private ContentValues getPluginCommonValue(Plugin p) {

        ContentValues cv = new ContentValues();

        if (p.name != null) {
            cv.put(PluginColumn.name.name(), p.name);
        }

        if (p.description != null) {
            cv.put(PluginColumn.description.name(), p.description);
        }

        if (p.iconUrl != null) {
            cv.put(PluginColumn.icon_url.name(), p.iconUrl);
        }

        if (p.installTip != null) {
            cv.put(PluginColumn.install_tip.name(), p.installTip);
        }

        // A non-positive maxCache is treated as "not given" rather than stored.
        if (p.maxCache > 0) {
            cv.put(PluginColumn.max_cache.name(), p.maxCache);
        }

        if (p.behavior != null) {
            cv.put(PluginColumn.behavior.name(), p.behavior);
        }

        if (p.invokeMethods != null) {
            cv.put(PluginColumn.invoke_methods.name(), p.invokeMethods);
        }

        // Booleans are stored as 1 or 0 because SQLite has no boolean type; updateQueryPluginList
        // reads only 1 as true.
        cv.put(PluginColumn.accessable.name(), p.accessable ? 1 : 0);
        cv.put(PluginColumn.visible.name(), p.visible ? 1 : 0);
        cv.put(PluginColumn.removable.name(), p.removable ? 1 : 0);
        cv.put(PluginColumn.realtime_upload.name(), p.realtimeUpload ? 1 : 0);
        return cv;
    }

    /**
     * Builds the full row used by addPlugin and updatePlugin. Null strings are skipped: on insert
     * they become NULL, and on update they keep the stored value. updateVersion and version are
     * written only when non-negative, so a negative value means "not given". The flags and type
     * are always written.
     */
    private ContentValues getPluginValue(Plugin p) {

        ContentValues cv = new ContentValues();
        // package_name is NOT NULL in the schema, so if this is skipped the insert in addPlugin
        // fails and returns -1.
        if (p.getPackageName() != null) {
            cv.put(PluginColumn.package_name.name(), p.getPackageName());
        }

        if (p.name != null) {
            cv.put(PluginColumn.name.name(), p.name);
        }

        if (p.description != null) {
            cv.put(PluginColumn.description.name(), p.description);
        }

        if (p.updateVersion >= 0) {
            cv.put(PluginColumn.update_version.name(), p.updateVersion);
        }

        if (p.iconUrl != null) {
            cv.put(PluginColumn.icon_url.name(), p.iconUrl);
        }

        if (p.downloadUrl != null) {
            cv.put(PluginColumn.download_url.name(), p.downloadUrl);
        }

        if (p.version >= 0) {
            cv.put(PluginColumn.version.name(), p.version);
        }

        if (p.signature != null) {
            cv.put(PluginColumn.signature.name(), p.signature);
        }

        if (p.behavior != null) {
            cv.put(PluginColumn.behavior.name(), p.behavior);
        }

        if (p.installTip != null) {
            cv.put(PluginColumn.install_tip.name(), p.installTip);
        }

        if (p.invokeMethods != null) {
            cv.put(PluginColumn.invoke_methods.name(), p.invokeMethods);
        }

        if (p.patchUrl != null) {
            cv.put(PluginColumn.patch_url.name(), p.patchUrl);
        }

        if (p.patchMd5 != null) {
            cv.put(PluginColumn.patch_md5.name(), p.patchMd5);
        }

        if (p.fullApkMd5 != null) {
            cv.put(PluginColumn.full_apk_md5.name(), p.fullApkMd5);
        }

        if (p.dependence != null) {
            cv.put(PluginColumn.dependence.name(), p.dependence);
        }

        if (p.apkSize != null) {
            cv.put(PluginColumn.apk_size.name(), p.apkSize);
        }

        // As in getPluginCommonValue, zero or negative maxCache is omitted, so an insert falls
        // back to the column default of 10.
        if (p.maxCache > 0) {
            cv.put(PluginColumn.max_cache.name(), p.maxCache);
        }

        if (p.cmdList != null) {
            cv.put(PluginColumn.cmd_list.name(), p.cmdList);
        }

        cv.put(PluginColumn.accessable.name(), p.accessable ? 1 : 0);
        cv.put(PluginColumn.visible.name(), p.visible ? 1 : 0);
        cv.put(PluginColumn.removable.name(), p.removable ? 1 : 0);
        cv.put(PluginColumn.realtime_upload.name(), p.realtimeUpload ? 1 : 0);
        cv.put(PluginColumn.enable.name(), p.enable ? 1 : 0);
        cv.put(PluginColumn.broken.name(), p.broken ? 1 : 0);
        cv.put(PluginColumn.need_remove.name(), p.needRemove ? 1 : 0);
        // type is always written. updatePlugin also filters on the same plugin.type, so an update
        // rewrites type with its current value and never moves a row to another type.
        cv.put(PluginColumn.type.name(), p.type);

        return cv;
    }

    /**
     * Selects every row. An SQLException is swallowed and null is returned, so callers must check
     * for a null cursor. The stack trace is printed only in debug mode.
     */
    private Cursor getQueryCursor() {
        Cursor cursor = null;
        try{
            cursor = sHelper.getReadableDatabase().rawQuery("select * from " +
                    "plugin", null);
        }catch (SQLException sqlEx){
            if(BaseConfiger.isDebug()){
                sqlEx.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Binds packageName through the ? placeholder rather than splicing it into the SQL. The result
     * can hold several rows, one for each stored type of that package.
     */
    private Cursor getQueryCursor(String packageName) {
        Cursor cursor = null;
        try {
            cursor = sHelper.getReadableDatabase().rawQuery(
                    "select * from plugin where " + PluginColumn.package_name.name()
                            + " = ? ", new String[]{packageName});
        } catch (SQLException sqlEx) {
            if (BaseConfiger.isDebug()) {
                sqlEx.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Appends one Plugin per row to the given list without clearing it first. Column indexes are
     * looked up once before the loop. A row whose package_name is null or empty is skipped. An
     * integer flag becomes true only when it equals 1, and any other stored value reads as false.
     */
    private void updateQueryPluginList(Cursor cursor, List<Plugin> pluginList) {
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "updateQueryPluginList: cursor=" + cursor.toString() + ", resultList=" + pluginList.toString());
        }
        // A null or empty cursor returns at once and leaves the list unchanged.
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "updateQueryPluginList: cursor.getCount()=" + cursor.getCount());
        }
        int packageNamePos = cursor.getColumnIndex(PluginColumn.package_name.name());
        int namePos = cursor.getColumnIndex(PluginColumn.name.name());
        int descriptionPos = cursor.getColumnIndex(PluginColumn.description.name());
        int updateVersionPos = cursor.getColumnIndex(PluginColumn.update_version.name());
        int iconUrlPos = cursor.getColumnIndex(PluginColumn.icon_url.name());
        int downloadUrlPos = cursor.getColumnIndex(PluginColumn.download_url.name());
        int removablePos = cursor.getColumnIndex(PluginColumn.removable.name());
        int visiblePos = cursor.getColumnIndex(PluginColumn.visible.name());
        int versionPos = cursor.getColumnIndex(PluginColumn.version.name());
        int signaturePos = cursor.getColumnIndex(PluginColumn.signature.name());
        int installTipPos = cursor.getColumnIndex(PluginColumn.install_tip.name());
        int behaviorPos = cursor.getColumnIndex(PluginColumn.behavior.name());
        int typePos = cursor.getColumnIndex(PluginColumn.type.name());
        int accessablePos = cursor.getColumnIndex(PluginColumn.accessable.name());
        int enablePos = cursor.getColumnIndex(PluginColumn.enable.name());
        int invokeMethodsPos = cursor.getColumnIndex(PluginColumn.invoke_methods.name());
        int dependencePos = cursor.getColumnIndex(PluginColumn.dependence.name());
        int maxCachePos = cursor.getColumnIndex(PluginColumn.max_cache.name());
        int fullApkMd5Pos = cursor.getColumnIndex(PluginColumn.full_apk_md5.name());
        int patchUrlPos = cursor.getColumnIndex(PluginColumn.patch_url.name());
        int patchMd5Pos = cursor.getColumnIndex(PluginColumn.patch_md5.name());
        int apkSizePos = cursor.getColumnIndex(PluginColumn.apk_size.name());
        int realtimeUploadPos = cursor.getColumnIndex(PluginColumn.realtime_upload.name());
        int brokenPos = cursor.getColumnIndex(PluginColumn.broken.name());
        int needRemovePos = cursor.getColumnIndex(PluginColumn.need_remove.name());
        int cmdListPos = cursor.getColumnIndex(PluginColumn.cmd_list.name());
        // moveToFirst returns false on an empty result. The do-while reads the first row before
        // advancing, so no row is skipped.
        if (cursor.moveToFirst()) {
            do {
                String packageName = cursor.getString(packageNamePos);
                if (!TextUtils.isEmpty(packageName)) {
                    Plugin plugin = new Plugin(packageName);
                    plugin.name = cursor.getString(namePos);
                    plugin.description = cursor.getString(descriptionPos);
                    plugin.updateVersion = cursor.getLong(updateVersionPos);
                    plugin.iconUrl = cursor.getString(iconUrlPos);
                    plugin.downloadUrl = cursor.getString(downloadUrlPos);
                    plugin.removable = cursor.getInt(removablePos) == 1;
                    plugin.visible = cursor.getInt(visiblePos) == 1;
                    plugin.version = cursor.getLong(versionPos);
                    plugin.signature = cursor.getString(signaturePos);
                    plugin.installTip = cursor.getString(installTipPos);
                    plugin.behavior = cursor.getString(behaviorPos);
                    plugin.type = cursor.getInt(typePos);
                    plugin.accessable = cursor.getInt(accessablePos) == 1;
                    plugin.enable = cursor.getInt(enablePos) == 1;
                    plugin.invokeMethods = cursor.getString(invokeMethodsPos);
                    plugin.dependence = cursor.getString(dependencePos);
                    plugin.maxCache = cursor.getInt(maxCachePos);
                    plugin.fullApkMd5 = cursor.getString(fullApkMd5Pos);
                    plugin.patchUrl = cursor.getString(patchUrlPos);
                    plugin.patchMd5 = cursor.getString(patchMd5Pos);
                    plugin.apkSize = cursor.getString(apkSizePos);
                    plugin.realtimeUpload = cursor.getInt(realtimeUploadPos) == 1;
                    plugin.broken = cursor.getInt(brokenPos) == 1;
                    plugin.needRemove = cursor.getInt(needRemovePos) == 1;
                    plugin.cmdList = cursor.getString(cmdListPos);
                    pluginList.add(plugin);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Inserts a new row; it never updates an existing one, so calling it twice for the same
     * package stores two rows. With sync true, the result is whatever the transaction reports
     * through getSucceeded. With sync false, the insert is queued on the executor and true is
     * returned before it runs, whatever the outcome.
     */
    public boolean addPlugin(final Plugin plugin, boolean sync) {
        DatabaseTransaction transaction = new DatabaseTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                ContentValues cv = getPluginValue(plugin);
                try {
                    long id = db.insert("plugin", null, cv);
                    if (BaseConfiger.isDebug()) {
                        Log.d(TAG, "addPlugin: insert id is "+id);
                    }
                    // SQLiteDatabase.insert returns -1 when the insert fails, for example when
                    // package_name is missing and breaks the NOT NULL rule.
                    if (id == -1) {
                        return false;
                    } else {
                        // The cache is updated only after a row id comes back, so a failed insert
                        // leaves the cache untouched.
                        PluginCache.getInstance(plugin.getPackageName()).update(plugin);
                        return true;
                    }
                } catch (Exception e) {
                    if(BaseConfiger.isDebug()){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        };
        if (sync) {
            return runTransactionSyncWithReturn(transaction);
        } else {
            runTransactionAsync(transaction);
            return true;
        }
    }

    /**
     * Removes every row for the package, whatever its type. The result is true only when at least
     * one row was deleted, and only then is the package's cache entry deleted. Any exception is
     * caught and gives false.
     */
    public boolean deletePluginByPackageName(final String packageName, boolean sync) {
        DatabaseTransaction transaction = new DatabaseTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean ret;
                boolean result = false;
                try {
                    ret = db.delete("plugin",
                            PluginColumn.package_name.name() + " =? ",
                            new String[]{packageName}) > 0;
                    if (ret) {
                        PluginCache.getInstance(packageName).delete();
                    }
                    return ret;
                } catch (Exception e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
        if (sync) {
            return runTransactionSyncWithReturn(transaction);
        } else {
            runTransactionAsync(transaction);
            return true;
        }
    }

    /**
     * Deletes only the rows matching both package and type; rows of other types for that package
     * stay. The type is bound as text, and SQLite applies the INTEGER affinity of the type column
     * to it, so "2" matches rows whose type is 2.
     */
    public boolean deletePluginByPackageNameAndType(final String packageName, final int type,
                                                    boolean sync) {
        DatabaseTransaction transaction = new DatabaseTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean ret;
                boolean result = false;
                try {
                    ret = db.delete("plugin",
                            PluginColumn.package_name.name() + " =? AND " +
                                    PluginColumn.type.name() + " =? ",
                            new String[]{packageName, String.valueOf(type)}) > 0;

                    if (ret) {
                        // Only the cached entry for this type is removed, which mirrors the
                        // narrower WHERE clause.
                        PluginCache.getInstance(packageName).delete(type);
                    }

                    return ret;
                } catch (Exception e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
        if (sync) {
            return runTransactionSyncWithReturn(transaction);
        } else {
            runTransactionAsync(transaction);
            return true;
        }
    }

    /**
     * Runs on the caller's thread and never returns null. If the query fails, the list is empty.
     * If an exception is thrown partway through the rows, the list keeps the plugins added before
     * it. The cursor is closed in the finally block on both paths.
     */
    public List<Plugin> queryAllPlugin() {
        List<Plugin> pluginList = new ArrayList<Plugin>();
        Cursor cursor = getQueryCursor();
        if (cursor != null) {
            try {
                updateQueryPluginList(cursor, pluginList);
            } catch (Exception e) {
                if (BaseConfiger.isDebug()) {
                    e.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return pluginList;
    }

    /**
     * A null or empty packageName returns an empty list without touching the database. Otherwise
     * the list can hold more than one Plugin when the package is stored under several types.
     */
    public List<Plugin> queryPlugin(String packageName) {
        List<Plugin> pluginList = new ArrayList<Plugin>();
        if(!TextUtils.isEmpty(packageName)){
            Cursor cursor = getQueryCursor(packageName);
            if (cursor != null) {
                try {
                    updateQueryPluginList(cursor, pluginList);
                } catch (Exception e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return pluginList;
    }

    /**
     * Each queued task opens the writable database on the executor thread and discards the
     * transaction result, so the caller learns nothing about failure. Tasks run one after another
     * in the order they were queued.
     */
    public void runTransactionAsync(final DatabaseTransaction transaction) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                transaction.executeInTransaction(sHelper.getWritableDatabase());
            }
        };
        sExecutor.execute(task);
    }

    /**
     * Runs on the calling thread, outside the executor queue, so it does not wait for async
     * transactions queued earlier and may run before them.
     */
    public boolean runTransactionSyncWithReturn(final DatabaseTransaction transaction) {
        transaction.executeInTransaction(sHelper.getWritableDatabase());
        return transaction.getSucceeded();
    }

    /**
     * Updates the rows matching both package name and plugin.type with the full value set. If no
     * row matches, nothing is inserted, the cache is left alone and the transaction body returns
     * false. As with the other writes, sync false returns true at once.
     */
    public boolean updatePlugin(final Plugin plugin, boolean sync) {
        DatabaseTransaction transaction = new DatabaseTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean ret;
                boolean result = false;
                ContentValues cv = getPluginValue(plugin);
                try {
                    // The update count is compared with zero, so a match of several rows (same
                    // package and type) also counts as success.
                    ret = db.update("plugin",
                            cv,
                            PluginColumn.package_name.name() + " =? AND "
                                    + PluginColumn.type.name() + " =? ",
                            new String[]{plugin.getPackageName(), String.valueOf(plugin.type)}) > 0;

                    if (ret) {
                        PluginCache.getInstance(plugin.getPackageName()).update(plugin);
                    }
                    return ret;
                } catch (Exception e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
        if (sync) {
            return runTransactionSyncWithReturn(transaction);
        } else {
            runTransactionAsync(transaction);
            return true;
        }
    }

    /**
     * Matches on package name only, so the common fields are written to every row of the package
     * across all types. For example, with rows of type 0 and type 1, both get the new visible and
     * removable flags, and the cache is told through updateCommonValue.
     */
    public boolean updatePluginCommonValue(final Plugin plugin, boolean sync) {
        DatabaseTransaction transaction = new DatabaseTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean ret;
                boolean result = false;
                ContentValues cv = getPluginCommonValue(plugin);
                try {
                    ret = db.update("plugin",
                            cv,
                            PluginColumn.package_name.name() + " =? ",
                            new String[]{plugin.getPackageName()}) > 0;
                    if (ret) {
                        PluginCache.getInstance(plugin.getPackageName()).updateCommonValue(plugin);
                    }
                    return ret;
                } catch (Exception e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
        if (sync) {
            return runTransactionSyncWithReturn(transaction);
        } else {
            runTransactionAsync(transaction);
            return true;
        }
    }

    /**
     * Moves the package's rows from oldType to newType and then updates the cache with the old and
     * new type. For example, packageName with oldType 0 and newType 1 turns its type-0 rows into
     * type 1. If newType equals oldType, the matched rows keep their type and the result is still
     * true.
     */
    public boolean updatePluginType(final String packageName, final int newType, final int oldType,
                                    boolean sync) {
        DatabaseTransaction transaction = new DatabaseTransaction() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                boolean ret;
                boolean result = false;
                ContentValues cv = new ContentValues();
                cv.put(PluginColumn.type.name(), newType);
                try {
                    // The placeholders appear in the order type then package name, which matches
                    // the order of the argument array.
                    ret = db.update("plugin",
                            cv,
                            PluginColumn.type.name() + "=? AND "
                                    + PluginColumn.package_name.name() + "=?",
                            new String[]{String.valueOf(oldType), packageName}) > 0;
                    if (ret) {
                        PluginCache.getInstance(packageName).update(oldType, newType);
                    }

                    return ret;
                } catch (Exception e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
        if (sync) {
            return runTransactionSyncWithReturn(transaction);
        } else {
            runTransactionAsync(transaction);
            return true;
        }
    }
}
