package com.baidu.hi.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabase.CursorFactory;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库管理helper类<br>
 * 需要继承于此类
 * 
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * DatabaseHelper构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            数据库名
	 * @param factory
	 *            游标工厂
	 * @param version
	 *            版本号
	 * @param hook
	 *            数据库回调操作
	 */
	protected DatabaseHelper(Context context, String name,
			CursorFactory factory, int version, SQLiteDatabaseHook hook) {
		// The hook is passed through to the SQLCipher helper, which runs it around opening the
		// encrypted database.
		super(context, name, factory, version, hook);
	}
	
    /**
     * 获取数据库实例
     * @return 数据库实例
     */
    public abstract SQLiteDatabase getDatabase();

    /**
     * Drops the open connection; the next getDatabase() opens a fresh one.
     */
    public void refresh() {
        close();
    }
}
