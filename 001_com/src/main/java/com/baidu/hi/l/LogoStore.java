/*
 * Singleton over LogoDao for splash-image rows: it saves, replaces and looks up rows by image URL,
 * and prunes expired ones. saveLogo and updateLogo both go through LogoDao.replace, so they behave
 * the same. clearExpired skips the dao's methods and deletes directly on its shared database while
 * holding CommonDatabaseHelper's lock.
 */
package com.baidu.hi.l;

import com.baidu.hi.common.CommonDatabaseHelper;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 启动图的存储：LogoManager 通过它把启动图记录到 logo 表（LogoDao）.
 */
public class LogoStore {

    private static final LogoStore INSTANCE = new LogoStore();

    private LogoStore() {
    }

    public static LogoStore getInstance() {
        return INSTANCE;
    }

    public void saveLogos(List<Logo> logos) {
        LogoDao.getInstance().insertAll(logos);
    }

    public void saveLogo(Logo logo) {
        LogoDao.getInstance().replace(logo);
    }

    public void updateLogo(Logo logo) {
        LogoDao.getInstance().replace(logo);
    }

    public Logo getLogo(String url) {
        return LogoDao.getInstance().findByImageUrl(url);
    }

    /** Deletes the logos whose showing time ended before the server's time now. */
    public void clearExpired() {
        // Getting the dao first opens the common database helper it uses.
        LogoDao.getInstance();
        // Held for the whole delete, so the delete does not interleave with other code that takes
        // the same lock.
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = LogoDao.commonHelper.getDatabase();
                // Rows whose to_time is below the current server time are deleted; the comparison
                // uses the server's clock, not the device's.
                db.delete("logo", "to_time < ?",
                        new String[]{String.valueOf(ServerTimeManager.getInstance().getServerTime())});
            } catch (Exception e) {
                // Any failure is logged and goes no further, so callers never see an exception
                // from here.
                LogUtil.e("LogoStore", "clearExpired: " + e.getMessage());
            }
        }
    }
}
