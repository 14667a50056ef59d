/*
 * A static logging front end. Each level method checks the requested level against the file log
 * level of a lazily created HiLogCenter. It then forwards a tag prefixed with the thread name, the
 * message prefixed with the app status, and the raw tag and message. initHiLog stores the
 * LogParams and replaces the HiLogCenter; calls made before it go to a default center built with a
 * null context at WARN. The voip, lm, lme and crash paths build a timestamped entry and pass it
 * through encryptMsg, and lm, lme and crash skip the level check.
 */
package com.baidu.hi.utils;

import android.support.annotation.NonNull;

import com.baidu.hi.plugin.logcenter.LogCenterLevel;

import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = LogUtil.class.getSimpleName();
    /**
     * %tF and %tT each take one argument, which is why callers pass the same Date twice. They give
     * the date as year-month-day and the time as hours:minutes:seconds, followed by the level tag,
     * the tag and the message, each in square brackets except the message.
     */
    private static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

    /**
     * Set by initHiLog or by the default path in getHiLogCenter; every logging method reads it
     * only through getHiLogCenter.
     */
    private static HiLogCenter logCenter = null;

    /**
     * Stays null until initHiLog. While it is null, messages carry no status text, detectUI and
     * printStackTrace do nothing, and encryptMsg always encrypts.
     */
    private static LogParams logParams;
    
    /**
     * Appends ":APS_DEV" to the name and logs through D, so no app-status prefix is added. For
     * name "Net" on thread "main", the tag becomes "main:Net:APS_DEV".
     */
    public static void APSD(String apsName,String msg){
        D(apsName + ":" + "APS_DEV",msg);
    }
    
    public static void APSE(String apsName,String msg){
        E(apsName + ":" + "APS_DEV",msg);
    }

    public static void d(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            // Both the decorated pair and the raw tag and message are passed on, so the center
            // receives both forms of every entry.
            getHiLogCenter().d(threadTag, newMsg, tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().d(threadTag, newMsg, tag, msg, t);
        }
    }

    public static void D(String tag, final String msg) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            getHiLogCenter().d(threadTag, msg, tag, msg);
        }
    }

    public static void D(String tag, final String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            getHiLogCenter().d(threadTag, msg, tag, msg, t);
        }
    }

    /**
     * Runs only in debug builds and writes straight to logcat, bypassing the level check. The test
     * is "main".startsWith(name), so it matches a lowercased thread name of "main" or any prefix
     * of it such as "m". A match is logged at error level with a stack dump.
     */
    public static void detectUI(String tag, String msg) {
        if(logParams != null && logParams.isDebug()){
            String threadName = Thread.currentThread().getName();
            String format = "[" + threadName + "]:[" + logParams.getAppStatus() + "] ";
            final String newMsg = format + msg;
            if ("main".startsWith(threadName.toLowerCase())) {
                getHiLogCenter().getLogcatLog().e(tag,newMsg);
                printStackTrace(tag);
            } else if (! "SQLHelper".endsWith(tag)){
                getHiLogCenter().getLogcatLog().d(tag,newMsg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.INFO)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().i(threadTag, newMsg, tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.INFO)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().i(threadTag, newMsg, tag, msg, t);
        }
    }

    public static void I(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.INFO)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            getHiLogCenter().i(threadTag, msg, tag, msg);
        }
    }

    /**
     * tag1 is used exactly as given, without the thread-name prefix, and tag2 is passed as the raw
     * tag.
     */
    public static void i(String tag1, String tag2, String msg) {
        if (shouldOutputLog(LogCenterLevel.INFO)) {
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().i(tag1, newMsg, tag2, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.WARN)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().w(threadTag, newMsg, tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.WARN)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().w(threadTag, newMsg, tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().e(threadTag, newMsg, tag, msg);
        }
    }

    public static void E(String tag, final String msg) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            getHiLogCenter().e(threadTag, msg, tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().e(threadTag, newMsg, tag, msg, t);
        }
    }

    /**
     * Unlike the two-argument E, this overload does add the app-status prefix.
     */
    public static void E(String tag, String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().e(threadTag, newMsg, tag, msg, t);
        }
    }

    public static void v(final String tag, final String msg) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) { // 没有 verbose 级别的日志，
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().v(threadTag, newMsg, tag, msg);
        }
    }

    public static void v(final String tag, final String msg, Throwable t) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) { // 没有 verbose 级别的日志，
            String threadTag = Thread.currentThread().getName() + ":" + tag;
            String newMsg = "[" + getAppStatus() + "]: " + msg;
            getHiLogCenter().v(threadTag, newMsg, tag, msg, t);
        }
    }

    /**
     * 打印语音输入错误日志
     */
    public static void voipError(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.ERROR.getTag(), tag, msg);
            getHiLogCenter().voipError(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * 打印语音输入错误日志
     */
    public static void voipError(String tag, String msg, Throwable e) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.ERROR.getTag(), tag, msg);
            getHiLogCenter().voipError(tag, fullMessage, encryptMsg(fullMessage), e);
        }
    }

    /**
     * 打印语音输入警告日志
     */
    public static void voipWarning(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.WARN)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.WARN.getTag(), tag, msg);
            getHiLogCenter().voipWarning(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * 打印语音输入信息日志
     */
    public static void voip(String tag, String msg) {
        // Gated on WARN and routed through voipWarning, while the entry itself carries the INFO
        // tag.
        if (shouldOutputLog(LogCenterLevel.WARN)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.INFO.getTag(), tag, msg);
            getHiLogCenter().voipWarning(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * voip sdk 调试日志
     */
    public static void voipSdk(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.DEBUG)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.DEBUG.getTag(), tag, msg);
            getHiLogCenter().voipSdk(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * voip sdk 调错误日志
     */
    public static void voipSdkError(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.ERROR)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.ERROR.getTag(), tag, msg);
            getHiLogCenter().voipSdkError(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * voip sdk 警告日志
     */
    public static void voipSdkWarning(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.WARN)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.WARN.getTag(), tag, msg);
            getHiLogCenter().voipSdkWarning(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * voip sdk 信息日志
     */
    public static void voipSdkInfo(String tag, String msg) {
        if (shouldOutputLog(LogCenterLevel.INFO)) {
            Date now = new Date();
            String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                    BaseLogCenter.LogLevel.INFO.getTag(), tag, msg);
            getHiLogCenter().voipSdkInfo(tag, fullMessage, encryptMsg(fullMessage));
        }
    }

    /**
     * There is no level check. The thread-prefixed tag appears both as the forwarded tag and
     * inside the formatted entry, and the plain message travels alongside the encrypted entry.
     */
    public static void lm(String tag, String msg) {
        Date now = new Date();
        // 需要特殊处理线程名,加前缀
        String threadName = Thread.currentThread().getName();
        String newTag = threadName + ":" + tag;
        String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                BaseLogCenter.LogLevel.INFO.getTag(), newTag, msg);
        getHiLogCenter().lm(newTag, msg, newTag, encryptMsg(fullMessage));
    }

    public static void lme(String tag, String msg) {
        Date now = new Date();
        // 需要特殊处理线程名,加前缀
        String threadName = Thread.currentThread().getName();
        String newTag = threadName + ":" + tag;
        String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                BaseLogCenter.LogLevel.ERROR.getTag(), newTag, msg);
        // Passes null as the throwable, so both lme overloads share one center call.
        getHiLogCenter().lme(newTag, msg, newTag, encryptMsg(fullMessage), null);
    }

    public static void lme(String tag, String msg, Throwable t) {
        Date now = new Date();
        // 需要特殊处理线程名,加前缀
        String threadName = Thread.currentThread().getName();
        String newTag = threadName + ":" + tag;
        String fullMessage = String.format(Locale.getDefault(), LOG_ENTRY_FORMAT, now, now,
                BaseLogCenter.LogLevel.ERROR.getTag(), newTag, msg);
        getHiLogCenter().lme(newTag, msg, newTag, encryptMsg(fullMessage), t);
    }
    
    public static void crash(String msg) {
        // The message is encrypted as given, with no timestamp, tag or level check.
        getHiLogCenter().crash(msg,encryptMsg(msg));
    }

    public static void printStackTrace(String tag) {
    	if(logParams != null && logParams.isDebug()){
            // The array begins with the frames of getStackTrace and printStackTrace themselves.
            // Each frame goes on its own line, and the whole trace is written at warn level to
            // logcat only.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements != null) {
                StringBuilder s = new StringBuilder();
                for (StackTraceElement element : elements) {
                    s.append(element).append("\n");
                }
                getHiLogCenter().getLogcatLog().w(tag, s.toString());
            }
        }
    }

    public static void setLogLevel(int level, int time) {
        // Logged at error level so the change is recorded under any file level that lets errors
        // through. The parsed level is applied to both arguments, and time is passed on unchanged.
        e(TAG, "setLogLevel: new level: " + level + " duration:" + time);
        LogCenterLevel logLevel = LogCenterLevel.parse(level);
        getHiLogCenter().getLogCenter().changeLogLevel(logLevel, logLevel,
                time);
    }

    public static int getLogcatLevel() {
        return getHiLogCenter().getLogCenter().getLogcatLevel().getLevel();
    }

    public static int getFileLogLevel() {
        LogCenterLevel level = getHiLogCenter().getLogCenter().getFileLogLevel();
        // 高于Info的级别统一返回Info级别
        if (level.getLevel() > (LogCenterLevel.INFO.getLevel())) {
            return LogCenterLevel.INFO.getLevel();
        }
        return level.getLevel();
    }

    /**
     * 获取当前的崩溃日志所在路径
     */
    public static String getCrashLogPath() {
        return getHiLogCenter().getCrashLogPath();
    }

    public static void uploadLog(boolean fromIM, int uploadId, int reqId,
                                 final String recipient, final String recipientName) {
        getHiLogCenter().uploadSpecificLog(fromIM, uploadId, reqId,
                recipient, recipientName);
    }

    @NonNull
    private static HiLogCenter getHiLogCenter() {
        if (logCenter == null) {
            synchronized (LogUtil.class) {
                if (logCenter == null) {
                    // This fallback uses a null context and WARN for both levels, and logs an
                    // error so that use before initHiLog shows up in the log.
                    logCenter = new HiLogCenter(null,
                            BaseLogCenter.LogLevel.WARN, BaseLogCenter.LogLevel.WARN);
                    //防御性编程 LogCenter未初始化就使用
                    logCenter.getLogCenter().e(TAG, "Error: LogCenter NULL & Default initialization");
                }
            }
        }
        return logCenter;
    }

    private static boolean shouldOutputLog(@NonNull LogCenterLevel level) {
    	// A message passes when its level number is at least the file level number. The file level
    	// therefore also decides what these methods send to logcat.
    	return getHiLogCenter().getLogCenter().getFileLogLevel().getLevel() <= level.getLevel();

    }

    private static String encryptMsg(String msg) {
        // A missing LogParams counts as "encrypt"; only an initialized params returning false
        // leaves the text plain.
        if(logParams == null || logParams.isEncryptLog()){
            return LogEncryptUtil.getInstance().getLogEncryptString(msg);
        }
        return msg;
    }
    
    private static String getAppStatus() {
        if(logParams == null){
            return "";
        }
        return logParams.getAppStatus();
    }

    public static void initHiLog(@NonNull LogParams params) {
    	logParams = params;

        // Debug builds always use DEBUG and ignore getLogLevel. Release builds use WARN unless
        // getLogLevel returns a non-null level, which then replaces it.
        BaseLogCenter.LogLevel logCenterLevel = params.isDebug() ? BaseLogCenter.LogLevel.DEBUG : BaseLogCenter.LogLevel.WARN;

        if (!params.isDebug() && params.getLogLevel() != null) {
            logCenterLevel = params.getLogLevel();
        }
        // Replaces any existing center, including the default one created by earlier calls. The
        // same level is used for both constructor arguments.
        logCenter = new HiLogCenter(params.getContext(),
                logCenterLevel,
                logCenterLevel);

        getHiLogCenter().getLogCenter().setConsoleLogOpen(logParams.isDebug());
        // Logged directly on the center, so it bypasses shouldOutputLog and appears whatever level
        // was chosen.
        getHiLogCenter().getLogCenter().w(TAG, "LogCenter::initHiLog > debug="
                + params.isDebug() + ", status="
                + params.getAppStatus() + ", level="
                + logCenterLevel.getName());
    }

    public static void log(String tag, String msg) {
        // Identical to d, including the level check and the status prefix.
        d(tag, msg);
    }
}
