/*
 * Builds Bundles that describe a user or log entries and hands each one, tagged with an integer
 * message code, to the ProcessManager instance obtained for LogReporterService. The class is a
 * lazily created singleton with no state of its own. Every report method except reportUserInfo
 * synchronizes on that instance, so sends from different threads go out one at a time.
 */
package com.baidu.hi.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.activities.ProcessManager;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.logic.DatabaseEncryption;
import com.baidu.hi.services.LogReporterService;

import java.util.ArrayList;

public class LocalLogReporter {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile LocalLogReporter instance;

    private LocalLogReporter() {
    }

    public static LocalLogReporter getInstance() {
        if (instance == null) {
            synchronized (LocalLogReporter.class) {
                // The second null check inside the lock makes sure two threads that both saw null
                // still create only one instance.
                if (instance == null) {
                    instance = new LocalLogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 上报用户信息
     */
    public void reportUserInfo() {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_USER_IMID", AccountUtil.getInstance().getCurrentUserId());
        bundle.putString("KEY_DATABASE_ENCRYPTED", DatabaseEncryption.getEncryptionState());
        ProcessManager.getInstance(LogReporterService.class)
                .sendMessage(1, bundle);
    }

    /**
     * 上传普通日志
     */
    public void reportLocalLog(@NonNull LocalLog localLog) {
        synchronized (this) {
            Bundle bundle = new Bundle();
            // The log is turned into its report form and sent before printLog runs.
            // reportLocalLogError differs only in sending code 2 and calling printLog(0).
            bundle.putParcelable("KEY_LOCAL_LOG", localLog.prepare4Report());
            ProcessManager.getInstance(LogReporterService.class)
                    .sendMessage(3, bundle);
            localLog.printLog(1);
        }
    }

    /**
     * 上传错误日志
     */
    public void reportLocalLogError(@NonNull LocalLog localLog) {
        synchronized (this) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_LOCAL_LOG", localLog.prepare4Report());
            ProcessManager.getInstance(LogReporterService.class)
                    .sendMessage(2, bundle);
            localLog.printLog(0);
        }
    }

    /**
     * 上传本地日志们
     * @param localLogs 日志内容实体
     */
    public void reportLocalLogs(@Nullable ArrayList<LocalLog> localLogs) {
        synchronized (this) {
            // The bundle stays null for a null or empty list, yet the code-4 message is still
            // sent. For an empty list the receiver gets code 4 with no data rather than nothing at
            // all.
            Bundle bundle = null;
            if (localLogs != null && !localLogs.isEmpty()) {
                bundle = new Bundle();
                bundle.putParcelableArrayList("KEY_LOCAL_LOG", localLogs);
            }
            ProcessManager.getInstance(LogReporterService.class)
                    .sendMessage(4, bundle);
        }
    }

    /**
     * 发送不带数据的 flush 请求
     */
    public void reportFlush() {
        synchronized (this) {
            // Sends code 5 with no Bundle attached, under the same lock as the other report
            // methods.
            ProcessManager.getInstance(LogReporterService.class)
                    .sendMessage(5, null);
        }
    }
}
