/*
 * Routes file-log output through a native logging appender, loading two native libraries when the
 * class is first used. The appender is opened lazily: the first write, or an explicit init, builds
 * a cache directory and an external-storage log directory and opens the appender once under the
 * instance lock. Later writes map the one-letter log type to a native level and hand the message,
 * with any stack trace appended, to logWrite2. Level changes made through setFileLogLevel are
 * stored by the superclass and then pushed to the native side.
 */
package com.baidu.hi.plugin.logcenter.log;

import android.os.Environment;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;

import java.io.File;
import java.util.HashMap;

public class HiLog extends FileLog {

    static {
        // Both libraries load in the class initializer, so they are present before any native
        // method below can be called.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
    }

    public static native void appenderOpen(
            int level, int mode, String cacheDir, String logDir,
            String nameprefix, String pub_key);

    public static native void setLogLevel(int logLevel);

    public static native void setAppenderMode(int mode);

    public static native void setConsoleLogOpen(boolean isOpen);

    public static native void setErrLogOpen(boolean isOpen);

    public static native void logWrite(XLoggerInfo info, String log);

    /**
     * Passed unchanged as the last argument of appenderOpen in init.
     */
    private static final String PUBLIC_KEY = "a8f02c4d868c16c4cb76f0d613568831230c4dbf292a8732fad2de84ff0935f76dcb5ec2336916ce5906277dccb176950c621d601ec61f007ee69b611838b322";

    /**
     * Maps one-letter log types to native levels; types with no entry fall back to
     * LEVEL_WARNING in getMappingTypeByString.
     */
    private static final HashMap<String, Integer> LogTypeMapping = new HashMap<>();
    /**
     * init always opens the appender in async mode; setAppenderMode can change it later.
     */
    public static final int AppenderModeAsync = 0;
    public static final int AppenderModeSync = 1;

    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARNING = 3;
    private static final int LEVEL_ERROR = 4;
    private static final int LEVEL_FATAL = 5;
    private static final int LEVEL_NONE = 6;

    static {
        LogTypeMapping.put("V", LEVEL_VERBOSE);
        LogTypeMapping.put("D", LEVEL_DEBUG);
        LogTypeMapping.put("I", LEVEL_INFO);
        LogTypeMapping.put("W", LEVEL_WARNING);
        LogTypeMapping.put("E", LEVEL_ERROR);
        LogTypeMapping.put("F", LEVEL_FATAL);
    }

    public native int getLogLevel();

    public native void appenderFlush(boolean isSync);

    public native void appenderClose();

    @Override
    public void init() {
        // The instance lock plus the re-check of initialized keeps concurrent first writes from
        // opening the appender twice.
        synchronized (HiLog.this) {
            if (!initialized.get()) {
                // Used only when no context is available; otherwise the app's files directory plus
                // "logs" is used.
                String cacheDir = "/data/data/com.baidu.hi/logs";
                if (getContext() != null) {
                    cacheDir = new File(getContext().
                            getFilesDir(), "logs").getAbsolutePath();
                }
                File logFilepath = new File(
                        Environment.getExternalStorageDirectory().getPath(),
                        getFilePath());
                // use the part between the first and the last dot as name prefix
                String type = getSuffixType();
                // Example: ".a.b" gives s=0 and e=2, so the prefix becomes "a"; with one dot or
                // none, s==e or s<0 and the whole suffix is kept.
                int s = type.indexOf('.'), e = type.lastIndexOf('.');
                if (s >= 0 && e != s) {
                    type = type.substring(s + 1, e);
                }
                appenderOpen(getMappingTypeByLevel(), AppenderModeAsync, cacheDir,
                        logFilepath.getPath(), type, PUBLIC_KEY);
                DebugLogUtil.i("cacheDir=" + cacheDir
                        + ", logFilepath=" + logFilepath.getPath());
                // Set only after appenderOpen returns, so write keeps calling init until an open
                // has completed.
                initialized.set(true);
            }
        }
    }

    @Override
    public void close() {
        synchronized (HiLog.this) {
            // Flushes without waiting (false) and clears initialized, so the next write runs init
            // and opens the appender again.
            appenderFlush(false);
            initialized.set(false);
        }
    }

    public HiLog(String suffixType, String filePath, int expiredDays,
                 boolean isShortTime) {
        super(suffixType, filePath, expiredDays, isShortTime);
    }

    public HiLog(String suffixType, String filePath, LogConstant.UPLOAD_TYPE uploadType,
                 int expiredDays, boolean isShortTime) {
        super(suffixType, filePath, uploadType, expiredDays, isShortTime);
    }

    public HiLog(String suffixType, String filePath, boolean isShortTime) {
        super(suffixType, filePath, isShortTime);
    }

    /**
     * Example: "E" gives 4, while an unknown type such as "X" or null gives LEVEL_WARNING (3).
     */
    public int getMappingTypeByString(String type) {
        Integer logLevel = LogTypeMapping.get(type);
        if (logLevel == null) {
            return LEVEL_WARNING;
        } else {
            return logLevel;
        }
    }

    /**
     * Converts the superclass's file level to a native level, e.g. 8 gives LEVEL_WARNING (3); any
     * value other than 2, 4, 8 or 16 gives LEVEL_VERBOSE (0).
     */
    public int getMappingTypeByLevel() {
        switch (super.getFileLogLevel()) {
            case 2:
                return LEVEL_DEBUG;
            case 4:
                return LEVEL_INFO;
            case 8:
                return LEVEL_WARNING;
            case 16:
                return LEVEL_ERROR;
            default:
                return LEVEL_VERBOSE;
        }
    }

    @Override
    public void setFileLogLevel(int priorLevel) {
        super.setFileLogLevel(priorLevel);
        // Runs after the superclass has stored the new level, because getMappingTypeByLevel reads
        // it back from there.
        setLogLevel(getMappingTypeByLevel());
    }

    @Override
    protected void write(String logType, String tag,
                         String logMessage, Throwable e) {
        if (!initialized.get()) {
            init();
        }
        // The thread name is passed in the function-name slot, the file name is empty, and the
        // line and thread ids are 0; only the pid is real.
        logWrite2(getMappingTypeByString(logType), tag, "",
                Thread.currentThread().getName(), 0, android.os.Process.myPid(),
                0, 0, logMessage + getStackTraceString(e));
    }

    public static native void logWrite2(int level, String tag, String filename,
                                        String funcName, int line, int pid,
                                        long tid, long maintid, String log);

    static class XLoggerInfo {

        public int level;
        public String tag;
        public String filename;
        public String funcname;
        public int line;
        public long pid;
        public long tid;
        public long maintid;
    }
}
