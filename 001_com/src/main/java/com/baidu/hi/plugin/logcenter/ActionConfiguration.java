/*
 * Builds the broadcast action strings the log center uses to reschedule levels, fire the hourly
 * alarm and trigger uploads. Each instance starts from fixed defaults and, when given a non-null
 * context and class, rewrites every action from the app's package name and the class's simple
 * name. The upload action also embeds the process id unless the static override below is set.
 */
package com.baidu.hi.plugin.logcenter;

import android.content.Context;
import android.text.TextUtils;

/**
 * Action的配置
 *
 */
public class ActionConfiguration {

    /**
     * When non-empty, every instance built with a context takes this value as its upload action
     * instead of the per-process one.
     */
    public static String DEFAULT_ACTION_UPLOAD_FILE = null;

    public String ACTION_FILELOG_RESCHEDULE_LEVEL = "com.baidu.hi.reschedulefilelog.HiLogCenter";

    public String ACTION_LOGCAT_RESCHEDULE_LEVEL = "com.baidu.hi.reschedulelogcat.HiLogCenter";

    public String ACTION_LOG_RESCHEDULE_LEVEL = "com.baidu.hi.reschedulelog.HiLogCenter";

    public String ACTION_HOURLY_ALARM = "com.baidu.hi.hourlyalarm.HiLogCenter";

    public String ACTION_UPLOAD_FILE = "com.baidu.hi.uploadfile.HiLogCenter";

    public String packageName = "com.baidu.hi";
    public String className = "HiLogCenter";

    public ActionConfiguration(Context context, Class<?> implClass) {
        if (context != null && implClass != null) {
            packageName = context.getPackageName();
            className = implClass.getSimpleName();

            ACTION_FILELOG_RESCHEDULE_LEVEL = packageName + ".reschedulefilelog." + className;
            ACTION_LOGCAT_RESCHEDULE_LEVEL = packageName + ".reschedulelogcat." + className;
            ACTION_LOG_RESCHEDULE_LEVEL = packageName + ".reschedulelog." + className;
            ACTION_HOURLY_ALARM = packageName + ".hourlyalarm." + className;
            if (TextUtils.isEmpty(DEFAULT_ACTION_UPLOAD_FILE)) {
                // Example: package a.b, pid 1234 and class Foo give a.b1234.uploadfile.Foo, so
                // each process listens on its own upload action.
                ACTION_UPLOAD_FILE = packageName + "" + android.os.Process.myPid() + ".uploadfile." + className;
            }
            else {
                ACTION_UPLOAD_FILE = DEFAULT_ACTION_UPLOAD_FILE;
            }
        }
    }
}
