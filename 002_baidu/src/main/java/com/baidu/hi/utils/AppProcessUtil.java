/*
 * Reports how the app's process stands with the system: in background, in foreground, owning the
 * top task, or visible with the screen on. Each process check reads the process list from
 * ActivityManager, finds the entry whose process name equals the app's package name, and compares
 * its importance; isAppOnTop reads the top running task instead. The background and foreground
 * checks are not opposites: a process ranked between foreground and background makes both return
 * false.
 */
package com.baidu.hi.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.PowerManager;

import com.baidu.hi.HiApplication;

import java.util.List;

public class AppProcessUtil {

	public static boolean isAppInBackground() {
		ActivityManager am;
		// With no application context yet, the app is treated as being in background.
		if (HiApplication.context == null) {
			return true;
		}
		
		am = (ActivityManager) HiApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
		if (appProcessInfos != null) {
			for (RunningAppProcessInfo appProcessInfo : appProcessInfos) {
				if(appProcessInfo.processName.equals(HiApplication.context.getPackageName())){
					// Larger importance values mean less important, so any rank at or below
					// IMPORTANCE_BACKGROUND counts as background.
					return appProcessInfo.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
				}
			}
		}
		// A null process list, or no entry for this package, counts as not in background.
		return false;
	}	
	
	 public static boolean isAppInForeground() {
		Context context = HiApplication.context;
        if (context != null) {

            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();

            if (appProcesses != null) {
                for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if(appProcess.processName.equals(context.getPackageName())) {
                        // Only the exact foreground rank counts; a visible or service rank returns
                        // false.
                        return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        }
        return false;
    }

    /*
      判断app是否在栈顶
     */
    public static boolean isAppOnTop() {
        // Unlike the two checks above, this reads HiApplication.context without a null check, so
        // it must already be set before calling.
        android.app.ActivityManager am = (ActivityManager) HiApplication.context
                .getSystemService(HiApplication.context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the top task; its top activity's package is then
        // compared with a fixed package string, not with the context's package name.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            String topActivity = tasks.get(0).topActivity
                    .getPackageName();
            //判断当前最上层activity是否是自己的activity
            if ("com.baidu.hi".equals(topActivity)) {
                //用户在当前
                return true;
            }
        }
        return false;
    }
    
    public static int maxRetries = 2;
    public static long lastCheckTime = 0;

    // 屏幕亮且本应用进程处于前台时为可见
    public static boolean isVisible() {
        ActivityManager am = (ActivityManager)HiApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = HiApplication.getInstance().getApplicationContext().getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        
        PowerManager powerManager = (PowerManager) HiApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // A screen that is off makes the app invisible whatever its process rank; this test runs
        // only after the process list has already been fetched.
        if(!powerManager.isScreenOn()){
        	return false;
        }
        
        if (runningAppProcessInfoList == null) {
            return false;
        }
        
        for(RunningAppProcessInfo info: runningAppProcessInfoList){
            if(info.processName.equals(packageName)){
                if(info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return true;
                }
            }
        }
        return false;
    }
    
}
