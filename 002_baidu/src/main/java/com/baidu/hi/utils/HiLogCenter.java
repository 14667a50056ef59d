/*
 * Routes app logging through a LogCenter that is configured per process, plus four extra file logs
 * for crash, voip, voip SDK and lm output. The constructor first derives a log file name from the
 * current process name. That name decides whether the inner LogFileProvider creates the extra
 * FileLog objects, and the constructor then initializes the LogCenter when a context is given. The
 * plain level methods forward straight to the LogCenter. The crash, voip and lm methods write a
 * short line to the LogCenter's logcat log and the detail to their own file log, skipping
 * whichever of the two is null.
 */
package com.baidu.hi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.hi.plugin.logcenter.ActionConfiguration;
import com.baidu.hi.plugin.logcenter.ILogCenter;
import com.baidu.hi.plugin.logcenter.LogCenter;
import com.baidu.hi.plugin.logcenter.LogCenterConfiguration;
import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.ILog;
import com.baidu.hi.plugin.logcenter.log.LogcatLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * @Description: 日志封装类
 * 添加增加本地文件日志和修改本地文件日志等级的方法。
 */
public class HiLogCenter extends BaseLogCenter {

    /**
     * Holds the four names getLogNameByProcess returns when the process name equals the package
     * name (empty prefix), one for each switch branch. A match marks the main process, which is
     * the only one given the extra file logs; random fallback names such as .hilog-7.txt and names
     * with a process prefix never match.
     */
    private static final List<String> MAIN_PROCESS = Arrays.asList(new String[]{
            ".hilog.txt", ".hilog.beta.txt", ".delog.txt", ".delog.beta.txt"});
    /**
     * The constructor writes this into ActionConfiguration.DEFAULT_ACTION_UPLOAD_FILE through
     * setUploadLogActionName.
     */
    public static final String UPLOAD_LOG = "com.baidu.hi.uploadfile.HiLogCenter";

    private LogCenter logCenter;

    private String packageName;
    /**
     * The four file logs below are assigned only inside LogFileProvider.addFileLogs, and only when
     * that provider is enabled for the main process. Until then they are null, which is why every
     * method that uses them checks first.
     */
    private FileLog crashLog;
    private FileLog voipLog;
    private FileLog voipSdkLog;
    private FileLog lmLog;

    public HiLogCenter(@Nullable final Context context, final LogLevel logcatLevel, final LogLevel fileLevel) {
        LogCenterConfiguration logCenterConfiguration = new LogCenterConfiguration();
        logCenterConfiguration.logFilePath = "/BaiduHi/logs/";
        // packageName must be set before the next line, because getLogNameByProcess strips it from
        // the process name and switches on it. With a null context it stays empty and the log name
        // becomes a random one.
        packageName = context != null ? context.getPackageName() : "";
        logCenterConfiguration.logName = getLogNameByProcess(context);
        // The provider's on/off switch is fixed here from the chosen log name and does not change
        // later for this instance.
        LogFileProvider logFileProvider = new LogFileProvider(MAIN_PROCESS.contains(logCenterConfiguration.logName));
        logCenterConfiguration.logClearTime = 240;
        logCenterConfiguration.logNeedFormat = false;
        logCenterConfiguration.defaultLogcatLevel = logcatLevel.getLogCenterLevel();
        logCenterConfiguration.defaultFileLogLevel = fileLevel.getLogCenterLevel();
        logCenter = new LogCenter(logCenterConfiguration, logFileProvider);

        setUploadLogActionName(UPLOAD_LOG);
        // Without a context the LogCenter is still built, but initialize is never called on it.
        if (context != null) {
            initialize(context);
        }
    }

    /**
     * Finds this process's name by matching its pid in the running process list, then builds a
     * dotted file name from whatever follows the package name. Example with package p and process
     * p:push: the replace gives :push, dropping the colon gives push, and the default branch
     * yields .push.txt; in a branch that appends .beta it becomes .push.beta.txt.
     */
    private String getLogNameByProcess(@Nullable final Context context) {
        String processName = null;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            // getRunningAppProcesses may yield null or an empty list; both leave processName null
            // and lead to the random name.
            if (processInfos != null && !processInfos.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.pid == android.os.Process.myPid() && processInfo.processName != null) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }
        }

        // Covers both a null context and a pid that was not found in the list.
        if (TextUtils.isEmpty(processName)) {
            return getRandomProcessName();
        }

        // Removes every occurrence of the package name and every colon, leaving only the process
        // suffix; an empty result means the main process.
        String prefix = processName.replace(packageName, "").replace(":", "");
        String name;

        // Each branch picks a base name for the main process (empty prefix) or joins the prefix
        // with that branch's marker. Packages not listed fall through to the default branch.
        switch (packageName) {
            case "com.baidu.hi.duenergy":
                name = TextUtils.isEmpty(prefix) ? "delog" : "de." + prefix;
                break;
            case "com.baidu.hi.duenergy.debug":
                name = TextUtils.isEmpty(prefix) ? "delog.beta" : "de." + prefix + ".beta";
                break;
            case "com.baidu.hi.debug":
                name = (TextUtils.isEmpty(prefix) ? "hilog" : prefix) + ".beta";
                break;
            case "com.baidu.hi":
            default:
                name = TextUtils.isEmpty(prefix) ? "hilog" : prefix;
                break;
        }

        return String.format(Locale.getDefault(), ".%s.txt", name);
    }

    /**
     * Fallback used when the process name is unknown. The number runs from 0 to 99, so two
     * processes can draw the same one, and because the name never matches MAIN_PROCESS such a
     * process gets no extra file logs.
     */
    private String getRandomProcessName() {
        final int processNum = new Random().nextInt(100);
        return ".hilog-" + processNum + ".txt";
    }

    /**
     * 初始化的方法
     *
     * @param context 上下文环境。
     */
    private void initialize(final Context context) {
        // The constructor, the only caller, passes a context only when it is non-null, so the
        // exception branch is not reached from there.
        if (context != null) {
            logCenter.initialize(context, HiLogCenter.class);
            logCenter.enableSpecificUpload(true, "");
        } else {
            throw new RuntimeException("HiLogCenter Context is null.");
        }
    }

    @Override
    public void changeFileLogLevel(LogLevel logLevel, int logClearTime, String tag) {
        logCenter.changeFileLogLevel(logLevel.getLogCenterLevel(), logClearTime, tag);
    }

    @Override
    public void crash(String message, String stackTrace) {
        // The short message goes to logcat, and the full stack trace goes only to the crash file.
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().e("CrashHandler", message);
        }

        if (crashLog != null) {
            crashLog.e("CrashHandler", stackTrace);
        }
    }

    @Override
    public void d(String tag, String subTag, String message, String stackTrace) {
        logCenter.d(tag, subTag, message, stackTrace);
    }

    @Override
    public void d(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        logCenter.d(tag, subTag, message, stackTrace, tr);
    }

    @Override
    public void e(String tag, String subTag, String message, String stackTrace) {
        logCenter.e(tag, subTag, message, stackTrace);
    }

    @Override
    public void e(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        logCenter.e(tag, subTag, message, stackTrace, tr);
    }

    @Override
    public String getCrashLogPath() {
        // Joins path and name with no separator added; returns null while the crash log does not
        // exist, as in non-main processes.
        if (crashLog != null && crashLog.getFilePath() != null && crashLog.getFileName() != null) {
            return crashLog.getFilePath() + crashLog.getFileName();
        }

        return null;
    }

    @NonNull
    public LogCenter getLogCenter() {
        return logCenter;
    }

    @NonNull
    public ILog getLogcatLog() {
        return logCenter.getLogcatLog();
    }

    @Override
    public void i(String tag, String subTag, String message, String stackTrace) {
        logCenter.i(tag, subTag, message, stackTrace);
    }

    @Override
    public void i(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        logCenter.i(tag, subTag, message, stackTrace, tr);
    }

    @Override
    public void lm(String tag, String subTag, String message, String stackTrace) {
        // Logcat receives tag paired with subTag, while the lm file receives message in the tag
        // position and stackTrace as the text. lme below keeps the same pairing, logging at info
        // level to logcat and at error level to the file, with the throwable.
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().i(tag, subTag);
        }

        if (lmLog != null) {
            lmLog.i(message, stackTrace);
        }
    }

    @Override
    public void lme(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().i(tag, subTag, tr);
        }

        if (lmLog != null) {
            lmLog.e(message, stackTrace, tr);
        }
    }

    @Override
    public void setFileLogLevel(LogLevel logLevel) {
        logCenter.setFileLogLevel(logLevel.getLogCenterLevel());
    }

    @Override
    public void setUploadLogActionName(String uploadLogActionName) {
        // Overwrites a static field, so the last call from any instance applies to the whole
        // process.
        ActionConfiguration.DEFAULT_ACTION_UPLOAD_FILE = uploadLogActionName;
    }

    @Override
    public void uploadSpecificLog(boolean isEveryday, int option, int beforeDays, String filepath, String filename) {
        logCenter.uploadFileLog(isEveryday, option, beforeDays, filepath, filename);
    }

    @Override
    public void v(String tag, String subTag, String message, String stackTrace) {
        logCenter.v(tag, subTag, message, stackTrace);
    }

    @Override
    public void v(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        logCenter.v(tag, subTag, message, stackTrace, tr);
    }

    @Override
    public void voip(String tag, String message, String stackTrace) {
        // The voip methods share one pattern: message goes at the matching level to logcat, and
        // stackTrace goes under the same tag to the voip file. The voipSdk methods do the same
        // with the voipSdk file.
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().i(tag, message);
        }

        if (voipLog != null) {
            voipLog.i(tag, stackTrace);
        }
    }

    @Override
    public void voipError(String tag, String message, String stackTrace) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().e(tag, message);
        }

        if (voipLog != null) {
            voipLog.e(tag, stackTrace);
        }
    }

    @Override
    public void voipError(String tag, String message, String stackTrace, Throwable tr) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().e(tag, message, tr);
        }

        if (voipLog != null) {
            voipLog.e(tag, stackTrace, tr);
        }
    }

    @Override
    public void voipSdk(String tag, String message, String stackTrace) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().d(tag, message);
        }

        if (voipSdkLog != null) {
            voipSdkLog.d(tag, stackTrace);
        }
    }

    @Override
    public void voipSdkError(String tag, String message, String stackTrace) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().e(tag, message);
        }

        if (voipSdkLog != null) {
            voipSdkLog.e(tag, stackTrace);
        }
    }

    @Override
    public void voipSdkInfo(String tag, String message, String stackTrace) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().i(tag, message);
        }

        if (voipSdkLog != null) {
            voipSdkLog.i(tag, stackTrace);
        }
    }

    @Override
    public void voipSdkWarning(String tag, String message, String stackTrace) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().w(tag, message);
        }

        if (voipSdkLog != null) {
            voipSdkLog.w(tag, stackTrace);
        }
    }

    @Override
    public void voipWarning(String tag, String message, String stackTrace) {
        if (logCenter.getLogcatLog() != null) {
            logCenter.getLogcatLog().w(tag, message);
        }

        if (voipLog != null) {
            voipLog.w(tag, stackTrace);
        }
    }

    @Override
    public void w(String tag, String subTag, String message, String stackTrace) {
        logCenter.w(tag, subTag, message, stackTrace);
    }

    @Override
    public void w(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        logCenter.w(tag, subTag, message, stackTrace, tr);
    }

    @Override
    public void wtf(String tag, String subTag, String message, String stackTrace) {
        logCenter.wtf(tag, subTag, message, stackTrace);
    }

    @Override
    public void wtf(String tag, String subTag, String message, String stackTrace, Throwable tr) {
        logCenter.wtf(tag, subTag, message, stackTrace, tr);
    }

    /**
     * Supplies the LogCenter with extra file logs. When disabled, addFileLogs returns null, and
     * addLogcats here always returns null.
     */
    private class LogFileProvider implements ILogCenter {
        private boolean fileLogEnabled = false;

        public LogFileProvider(final boolean isMainProcess) {
            this.fileLogEnabled = isMainProcess;
        }

        @Override
        public List<FileLog> addFileLogs(String path, int maxFileSize, boolean autoRecycle) {
            if (!fileLogEnabled) {
                return null;
            }
            String prefix = "";
            String suffix = "";
            // Prefix and suffix mirror the per-package markers used for the main log name. A
            // branch that sets both gives a crash file named .de.crash.beta.txt, and the default
            // branch gives .crash.txt.
            switch (packageName) {
                case "com.baidu.hi.duenergy.debug":
                    prefix = ".de";
                    suffix = ".beta";
                    break;
                case "com.baidu.hi.duenergy":
                    prefix = ".de";
                    break;
                case "com.baidu.hi.debug":
                    suffix = ".beta";
                    break;
                default:
                    break;
            }
            crashLog = new FileLog(path, prefix + ".crash" + suffix + ".txt", maxFileSize,
                    false);
            voipLog = new FileLog(path, prefix + ".voip" + suffix + ".txt", maxFileSize,
                    false);
            voipSdkLog = new FileLog(path, prefix + ".voipSdk" + suffix + ".txt", maxFileSize,
                    false);
            lmLog = new FileLog(path, prefix + ".lm" + suffix + ".txt", maxFileSize,
                    false);

            List<FileLog> fileLogList = new ArrayList<>();
            fileLogList.add(crashLog);
            fileLogList.add(voipLog);
            fileLogList.add(voipSdkLog);
            fileLogList.add(lmLog);

            return fileLogList;
        }

        @Override
        public List<LogcatLog> addLogcats() {
            return null;
        }
    }

}
