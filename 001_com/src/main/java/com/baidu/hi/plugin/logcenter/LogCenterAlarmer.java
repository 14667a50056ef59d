/*
 * Schedules the one-shot alarm that broadcasts the hourly action to the app's own package.
 * initAlarm aims at the start of the next clock hour, while startNextAlarm aims exactly one hour
 * from now. Both hand off to startRepeatAlarmInterval, which replaces any pending alarm for the
 * same intent. Each call sets a single alarm, so hourly firing continues only if startNextAlarm is
 * called again.
 */
package com.baidu.hi.plugin.logcenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class LogCenterAlarmer {

    private static long getTriggerAtTime() {
        long triggerAtTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(triggerAtTime);
        // Example: at 14:37:12 this gives 15:00:00; at 23:xx, hour 24 rolls over to 00:00 the next
        // day because Calendar is lenient by default. Milliseconds are not cleared, so the trigger
        // may fall within a second after the hour.
        cal.set(Calendar.HOUR_OF_DAY, (cal.get(Calendar.HOUR_OF_DAY) + 1));
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    public static void initAlarm(Context context, ActionConfiguration actionConfiguration) {
        LogCenterAlarmer.startRepeatAlarmInterval(context, actionConfiguration, getTriggerAtTime());
    }

    public static void startNextAlarm(Context context, ActionConfiguration actionConfiguration) {
        Calendar cal = Calendar.getInstance();
        // Exactly 3,600,000 ms after now, not rounded to the hour, so any delay in delivering one
        // alarm carries into the next.
        long triggerAtTime = cal.getTimeInMillis() + 1 * 60 * 60 * 1000;
        LogCenterAlarmer.startRepeatAlarmInterval(context, actionConfiguration, triggerAtTime);
    }

    private static void startRepeatAlarmInterval(Context context, ActionConfiguration actionConfiguration, long triggerAtTime) {
        if (context != null) {
            if (actionConfiguration != null) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent();
                alarmIntent.setAction(actionConfiguration.ACTION_HOURLY_ALARM);
                alarmIntent.setPackage(actionConfiguration.packageName);

                // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent for
                // the same action and package, so the AlarmManager replaces the earlier alarm
                // instead of adding another.
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // From API 19 on, set may deliver late, so setExact is used to keep the hourly
                // boundary; before 19, set is already exact.
                if (Build.VERSION.SDK_INT >= 19) {
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
                }
                DebugLogUtil.i("Alarmer: Start to repeat alarm. Action " + actionConfiguration.ACTION_HOURLY_ALARM);
            } else {
                DebugLogUtil.e("Can not schedule hourly alarm because actionConfiguration is null");
            }
        } else {
            DebugLogUtil.e("Can not schedule hourly alarm because context is null");
        }
    }
}
