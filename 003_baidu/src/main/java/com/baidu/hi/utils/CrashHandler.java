/*
 * Records a crash report for an uncaught exception, then ends the process or hands the exception
 * to the previous default handler. getInstance returns one shared instance, created lazily under a
 * class lock. init captures whatever handler was the thread default at that moment, so it must run
 * before a crash for delegation to happen. uncaughtException writes timestamped device, ROM and
 * stack-trace text to the log, to an internal file and optionally to external storage. When it
 * sees an SQLite schema error, it also wipes login data, preferences and databases.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Process;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.voice.interactor.VoiceStateManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 错误处理类  CrashHandler
 * 当程序挂掉的时候我们可以捕获到异常信息
 * 所有的异常信息分发在CrashHandler.uncaughtException()
 * 再对异常信息进行处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * CrashHandler的实例
     */
    private static volatile CrashHandler INSTANCE;

    // 系统默认的 UncaughtException 处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    // 用于格式化日志中的时间
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 获取 CrashHandler 实例
     *
     * @return CrashHandler
     */
    public static CrashHandler getInstance() {
        // The whole check runs under the class lock, so concurrent first calls still create only
        // one instance.
        synchronized (CrashHandler.class) {
            if (INSTANCE != null) {
                return INSTANCE;
            } else {
                INSTANCE = new CrashHandler();
                return INSTANCE;
            }
        }
    }

    /**
     * kill程序
     */
    public static void killApp() {
        // Closes the top activity's application first when one exists, then kills this process by
        // its own pid, so nothing after this call runs.
        LogUtil.e("CrashHandler", "kill掉当前的程序:" + Process.myPid());
        BaseBridgeActivity activity = BaseBridgeActivity.getTopActivity();
        if (activity != null) {
            activity.closeApplication();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * 将异常转换为字符串
     *
     * @param ex tx
     * @return String
     */
    private String stackTraceToString(Throwable ex) {
        // printStackTrace also writes any cause chain, so the returned text holds the nested
        // exceptions too.
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        printWriter.close();
        return info.toString();
    }

    /**
     * 初始化
     *
     */
    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Context context = HiApplication.context;
        // 获取设备信息
        String info = ScreenUtil.getDeviceInfo(context);
        String rom = ScreenUtil.getRomInfo();
        // 获取错误信息
        String errorInfo = stackTraceToString(ex);
        String errorMsg = "\n\nBaiDuHi caught one exception " + dateFormat.format(new Date()) + '\n' + info + rom + errorInfo;

        //输出错误信息并存储到文件中
        LogUtil.e("CrashHandler", errorMsg);
        // 存储到程序内部的数据存储文件
        FileUtil.writeInternalFile(context, "ERRORLOG", errorMsg.getBytes(), 32 * 1024);

        // 存储到SD卡或外部存储器
        if (ScreenUtil.isExternalLogEnabled()) {
            // A null or empty crash-log path falls back to BaiduHi/log/ERRORLOG.txt; either way
            // the path is prefixed with Constant.XS.
            String path = LogUtil.getCrashLogPath();
            if (path == null || path.length() == 0) {
                path = Constant.XS + "/BaiduHi/log/" + "ERRORLOG" + ".txt";
            } else {
                path = Constant.XS + path;
            }
            FileUtil.appendToFile(path, errorMsg);
        }
        // Set before the SQLite cleanup and before the process ends, so the voice state manager
        // sees the crash flag even if a later step throws.
        VoiceStateManager.getInstance().setAppCrashed(true);
        // 捕获SQLiteException异常，删除DB文件
        if (ex instanceof SQLiteException) {
            SQLiteException e = (SQLiteException) ex;
            ActionLogUtil.logDatabaseError(e.getMessage());
            // Only messages starting with these two schema errors trigger the wipe. Each account's
            // timestamp is cleared before PreferenceUtil.clearAll, and every database in the
            // context is deleted last.
            if (e.getMessage().startsWith("no such table") || e.getMessage().startsWith("no such column")) {

                LoginLogic.getInstance().resetLogin();
                List<String> uidList = LoginSession.getInstance().getLoginAccounts();
                if (uidList != null && uidList.size() > 0) {
                    for (String uid : uidList) {
                        UserInfo2 user = LoginSession.getInstance().getAccount(uid);
                        if (user != null) {
                            PreferenceUtil.clearUserTimestamp(user.imid);
                        }
                    }
                }
                PreferenceUtil.clearAll();
                // 删除程序中的数据库
                for (String dbName : context.databaseList()) {
                    context.deleteDatabase(dbName);
                }


            }
        }

        // Below Android O, or when init never captured a handler, the process is killed here. From
        // O on, the captured handler receives the same thread and exception instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mDefaultHandler == null) {
            killApp();
        } else {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
