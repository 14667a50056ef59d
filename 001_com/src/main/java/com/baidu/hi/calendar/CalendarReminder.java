/*
 * Links owners, each keyed by type, source id and source tag, to events in the device calendar.
 * The mapping is stored through CalendarDBUtil, and the device events themselves are handled by
 * LocalCalendarLogic. The public entry points first ask for calendar permission and act only when
 * it is granted; if it is denied, the empty callback does nothing. Inserting an event for an owner
 * that already has one deletes the old device event, adds a new one and saves the mapping with the
 * new id. Deleting removes the device event first and then its mapping.
 */
package com.baidu.hi.calendar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.db.CalendarDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.task.logics.LocalCalendarLogic;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper.PermissionRequest;

import java.util.List;

public class CalendarReminder {
    private CalendarReminder() {

    }
    /**
     * Volatile, so double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CalendarReminder instance;

    public static CalendarReminder getInstance() {
        if (instance == null) {
            synchronized (CalendarReminder.class) {

                // Two threads can both pass the outer check, so the check is repeated under the
                // lock to stop a second construction.
                if (instance == null) {
                    instance = new CalendarReminder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 when the owner has no mapping. Otherwise it deletes the device event and then the
     * mapping row, and returns the event id read before the row was removed.
     */
    long deleteEvent(Context context, int type, String sourceId, String sourceTag) {
        CalendarEvent calendarEvent = CalendarDBUtil.getInstance().findByOwner(type, sourceId, sourceTag);
        if (calendarEvent == null) {
            return -1;
        }

        LocalCalendarLogic.getInstance().deleteEvent(context, calendarEvent.getEventId());
        CalendarDBUtil.getInstance().deleteCalendarMap(calendarEvent);
        return calendarEvent.getEventId();
    }
    /**
     * When permission is granted, the owner's mapped event is deleted and the result of
     * deleteEvent is dropped.
     */
    public void requestCalendarPermission(final Activity activity, final int type, final String sourceId, final String sourceTag) {
        PermissionRequest.with(activity)
                .addCalendar()
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permission, Object[] permissionNames) {
                        getInstance().deleteEvent(activity, type, sourceId, sourceTag);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permission, Object[] permissionNames, boolean[] never) {

                    }
                })
                .showRationale(true)
                .request();
    }
    public void addEventWithPermission(final Context context, final int type, final String sourceId, final String sourceTag, final String title, final String description, final String location,
                                       final long startTime, final long endTime, final boolean hasAlarm, final int remindTimeOffset, final boolean needToConfirm) {
        // PermissionRequest.with needs an Activity, so a non-activity context falls back to the
        // top activity from BaseBridgeActivity.
        Activity activity;
        if (context instanceof Activity)
            activity = (Activity)context;
        else
            activity = BaseBridgeActivity.getTopActivity();
        PermissionRequest.with(activity)
                .addCalendar()
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permission, Object[] permissionNames) {
                        // The original context, not the resolved activity, is passed on and later
                        // used for the dialog, string resources and toasts.
                        getInstance().addEventWithConfirm(context, type, sourceId, sourceTag, title, description, location, startTime, endTime, hasAlarm, remindTimeOffset, needToConfirm);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permission, Object[] permissionNames, boolean[] never) {

                    }
                })
                .showRationale(true)
                .request();

    }

    void addEventWithConfirm(final Context context, final int type, final String sourceId, final String sourceTag, final String title, final String description, final String location,
                                       final long startTime, final long endTime, final boolean hasAlarm, final int remindTimeOffset, final boolean needToConfirm) {
        // With confirmation, the left button only closes the dialog and the right button inserts.
        // A null title shows as an empty suffix in the dialog title.
        if (needToConfirm) {
            DialogManager.getInstance().showDialog(context, "创建提醒：" + (title == null ? "" : title), description, "取消", "确定", new DialogManager.DialogCallback() {

                @Override
                public boolean leftLogic() {
                    return true;
                }

                @Override
                public boolean rightLogic() {
                    // A negative id from insertEvent counts as failure and shows a toast; zero or
                    // a positive id counts as success.
                    if (insertEvent(context, type, sourceId, sourceTag, title, description, location, startTime, endTime, hasAlarm, remindTimeOffset) < 0) {
                        Toast.makeText(context, "添加到手机日历失败", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
        }
        else {
            if (insertEvent(context, type, sourceId, sourceTag, title, description, location, startTime, endTime, hasAlarm, remindTimeOffset) < 0) {
                Toast.makeText(context, "添加到手机日历失败", Toast.LENGTH_LONG).show();
            }
        }
    }
    long insertEvent(Context context, int type, String sourceId, String sourceTag, String title, String description, String location,
                             long startTime, long endTime, boolean hasAlarm, int remindTimeOffset) {
        // Empty or null title and description are replaced with string resources before the event
        // is built.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.calendar_title);
        }
        if (TextUtils.isEmpty(description)) {
            description = context.getString(R.string.calendar_description);
        }

        // A non-positive start becomes now. For example, start 0 and end 0 gives start = now, and
        // the end check below then moves the event to begin at now + 60000 ms and end at now +
        // 120000 ms.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        // a missing or too early end time moves the start to one minute from now
        long beginTime = startTime;
        // For example, with start 1000 and end 500, the event begins 60000 ms after the current
        // time and ends one minute after it begins.
        if (endTime <= 0 || endTime < startTime) {
            beginTime = System.currentTimeMillis() + 60 * 1000;
            endTime = beginTime + 60 * 1000;
        }
        LocalCalendarLogic.CalendarEvent calendarEventSpec = new LocalCalendarLogic.CalendarEvent(title, description, beginTime, endTime);
        if (hasAlarm) {
            // The reminder offset is used only when an alarm is requested, and a non-positive
            // offset becomes 5. For example, hasAlarm true with offset 0 gives reminderMinutes 5.
            if (remindTimeOffset <= 0) {
                remindTimeOffset = 5;
            }
            calendarEventSpec.hasAlarm = true;
            calendarEventSpec.reminderMinutes = remindTimeOffset;
        }
        // A new mapping gets its owner fields here. An existing one keeps them, and its old device
        // event is deleted so the owner's event is replaced rather than duplicated.
        CalendarEvent calendarEvent = CalendarDBUtil.getInstance().findByOwner(type, sourceId, sourceTag);
        if (calendarEvent == null) {
            calendarEvent = new CalendarEvent();
            calendarEvent.setSourceTag(sourceTag);
            calendarEvent.setSourceId(sourceId);
            calendarEvent.setType(type);
        }
        else {
            LocalCalendarLogic.getInstance().deleteEvent(context, calendarEvent.getEventId());
        }
        long eventId = LocalCalendarLogic.getInstance().addEvent(context, calendarEventSpec);

        // The id from addEvent is stored and returned as is, so the mapping is saved even when the
        // caller will treat a negative id as failure.
        calendarEvent.setEventId(eventId);
        CalendarDBUtil.getInstance().saveCalendarMap(calendarEvent);
        return eventId;
    }

}
