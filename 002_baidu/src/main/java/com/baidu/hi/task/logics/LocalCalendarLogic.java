/*
 * Writes events, with optional alert reminders, into the Android calendar provider and removes
 * them again. addEvent validates a CalendarEvent and finds a target calendar through
 * getOrCreateCalendarId. That method tries the app's own local calendar, then creates one, then
 * falls back to the provider's first calendar. addEvent then inserts the event row and, if asked,
 * a reminder row. addEvent catches exceptions and reports failure as -1, while deleteEvent reports
 * through its boolean and has no catch. The calendarName constant ties calendar creation and
 * lookup to the same local account.
 */
package com.baidu.hi.task.logics;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 主要封装对日历读取的操作
 */
public class LocalCalendarLogic {

    /**
     * Query projection
     */
    private static final String[] calendarProjection = {
            Calendars._ID,
            Calendars.ACCOUNT_NAME,
            Calendars.CALENDAR_DISPLAY_NAME
    };

    private static final String[] eventProjection = {
            Events._ID,
            Events.TITLE,
            Events.DESCRIPTION,
            Events.CALENDAR_ID,
            Events.EVENT_LOCATION,
            Events.DTSTART,
            Events.DTEND,
            Events.HAS_ALARM,
            Events.EVENT_TIMEZONE
    };

    private static final String[] reminderProjection = {
            Reminders._ID,
            Reminders.EVENT_ID,
            Reminders.MINUTES
    };

    /**
     * Column positions within calendarProjection. ID(0) is used to read _ID from the lookup
     * cursor, so reordering that projection requires updating these values.
     */
    private enum CALENDARINDEX {
        ID(0),
        ACCOUNTNAME(1),
        DISPLAYNAME(2);
        final int value;

        CALENDARINDEX(int cpValue) {
            value = cpValue;
        }
    }

    private static volatile LocalCalendarLogic instance;
    private static final String calendarName;

    private LocalCalendarLogic() {

    }

    static {
        // The test is on a fixed literal, so the chosen name never changes at runtime. Creation
        // and lookup both use it as the local account name.
        if ("com.baidu.hi".contains("duenergy")) {
            calendarName = "DuEnergy Calendar";
        } else {
            calendarName = "Baidu Hi Calendar";
        }
    }


    /**
     * Holds one event. Title, description and times are fixed at construction, while location,
     * hasAlarm and reminderMinutes are set afterwards.
     */
    public static class CalendarEvent {
        final String title;
        final String description;
        String location;
        final long startTime;
        final long endTime;

        public boolean hasAlarm = false;
        public int reminderMinutes;

        public CalendarEvent(String title, String description, long beginTime, long endTime) {
            this.title = title;
            this.description = description;
            this.startTime = beginTime;
            this.endTime = endTime;
        }

        /**
         * Rejects an empty title or description, a zero start or end, and an end not after the
         * start; for example, start 5000 with end 5000 fails. An alarm also needs a positive
         * minute count.
         */
        boolean isValid() {
            if (StringUtils2.isNull(title) || StringUtils2.isNull(description)
                    || 0L == startTime || 0L == endTime || startTime >= endTime) {
                return false;
            }
            if (hasAlarm && reminderMinutes <= 0) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Used for logging; both times are printed in the device's default time zone.
            StringBuilder builder = new StringBuilder();

            builder.append("Title:").append(title).append("\n");
            builder.append("Descr:").append(description).append("\n");

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(startTime);
            builder.append("Start:").append(calendarStart.getTime().toString()).append("\n");

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(endTime);
            builder.append("End  :").append(calendarEnd.getTime().toString()).append("\n");

            builder.append("HasAlarm:").append(hasAlarm).append("\n");
            builder.append("Minutes:").append(reminderMinutes).append("\n");

            return builder.toString();
        }

    }


    public static LocalCalendarLogic getInstance() {
        if (instance == null) {
            instance = new LocalCalendarLogic();
        }
        return instance;
    }

    /**
     * Appends the sync adapter flag and the account parameters to the uri.
     *
     * @param uri
     * @param account
     * @param accountType
     * @return URI
     */
    private Uri appendAccountParams(Uri uri, String account, String accountType) {
        // The calendar provider only lets sync adapters insert calendars. This flag, plus the
        // account name and type, is attached to the URI that createLocalCalendar inserts through.
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }

    /**
     * Create a new calendar which will be used to display the events.
     *
     * @param context The context
     * @param account The account to tie the calendar to
     * @return calendar id, -1:failure
     */
    private long createLocalCalendar(Context context, String account) {
        long ret = -1;
        if (context == null) {
            return ret;
        }
        try {
            // An empty current account is rejected; it would otherwise be stored as the calendar
            // owner.
            if (!StringUtils2.isNotNull(account)) {
                return ret;
            }
            // The calendar lives under a local-type account named calendarName. Syncability and
            // automatic sync are switched off for that account.
            Account calendar = new Account(calendarName, CalendarContract.ACCOUNT_TYPE_LOCAL);
            ContentResolver.setIsSyncable(calendar, calendar.type, 0);
            ContentResolver.setSyncAutomatically(calendar, calendar.type,
                    false);

            ContentValues values = new ContentValues();
            values.put(Calendars.NAME, calendar.name);
            // Account name and type must equal the pair queryCalendarId filters on, or each new
            // event would create yet another calendar.
            values.put(Calendars.ACCOUNT_NAME, calendar.name);
            values.put(Calendars.ACCOUNT_TYPE, calendar.type);
            values.put(Calendars.CALENDAR_DISPLAY_NAME, "Hi Calendar");
            values.put(Calendars.CALENDAR_TIME_ZONE,
                    TimeZone.getDefault().getID());
            values.put(Calendars.VISIBLE, 1);
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
            values.put(Calendars.CALENDAR_COLOR, 0xFF63A2EF);
            values.put(Calendars.SYNC_EVENTS, 1);
            values.put(Calendars.CAL_SYNC1, calendar.name);
            values.put(Calendars.OWNER_ACCOUNT, account);
            final Uri mCalendar = appendAccountParams(Uri.parse("content://com.android.calendar/calendars"), calendar.name, calendar.type);
            Uri calendarUri = context.getContentResolver().insert(mCalendar, values);

            // The last path segment of the returned URI is the new row id. A null URI throws here,
            // and the catch turns that into -1.
            String id = calendarUri.getLastPathSegment();
            ret = Long.parseLong(id);
        } catch (Exception e) {
            LogUtil.e("CalendarLogic", "Create Nimbus Local Calendar fail. " + e.getMessage());
            return -1;
        }
        return ret;
    }

    /**
     * Get the app calendar id, create it if it does not exist yet,
     * otherwise fall back to the first calendar.
     *
     * @param context the context
     * @return the calendar id, -1 is failure
     */
    private long getOrCreateCalendarId(final Context context) {
        // Fallback order is existing app calendar, then new app calendar, then the provider's
        // first calendar. If lookup and creation both give -1, the event lands in whichever
        // calendar the provider lists first, and -1 results only when none exists.
        long calendarId = getInstance().queryCalendarId(context);
        if (calendarId > -1) {
            return calendarId;
        } else {
            // The current account is dereferenced directly, so a missing login throws; addEvent
            // catches that.
            long ret = getInstance().createLocalCalendar(context, AccountManager2.getInstance().getCurrentAccount().account);
            if (ret > -1) {
                return ret;
            } else {
                return getInstance().queryFirstCalendarId(context);
            }
        }
    }

    /**
     * Query the app's local calendar id by its account name and type.
     *
     * @param context the context
     * @return calendar id, -1 the calendar does not exist.
     */
    private long queryCalendarId(final Context context) {
        if (context == null) {
            return -1;
        }
        long ret = -1;
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri contentUri = Uri.parse("content://com.android.calendar/calendars");
        // Matches name and local type together, the same pair that createLocalCalendar writes.
        final String selection = "( "
                + CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)";
        final String selArgs[] = {calendarName,
                CalendarContract.ACCOUNT_TYPE_LOCAL};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contentUri, calendarProjection, selection, selArgs, null);
            if (cursor == null) {
                return -1;
            }
            // If several rows match, the first is used; no rows leaves -1.
            if (cursor.moveToFirst()) {
                ret = cursor.getLong(CALENDARINDEX.ID.value);
            }
            cursor.close();
            return ret;
        } catch (Exception e) {
            LogUtil.e("CalendarLogic", "Get Nimbus Local Calendar Id fail. " + e.getMessage());
            return ret;
        }
    }

    private long queryFirstCalendarId(final Context context) {
        long ret = -1;
        if (context == null) {
            return ret;
        }
        final String CALENDAR_URL = "content://com.android.calendar/calendars";
        // Reads every column of every calendar, with no filter and no sort order given.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(CALENDAR_URL), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The _id column is read as text and parsed. This method has no catch, so errors
                // propagate to the caller; from addEvent they land in its catch.
                String calName = cursor.getString(cursor
                        .getColumnIndex("_id"));
                ret = Long.parseLong(calName);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Add Calendar Event
     *
     * @param context
     * @param event
     * @return eventID, -1:failure
     */
    public long addEvent(Context context, CalendarEvent event) {
        if (context == null || event == null) {
            return -1;
        }
        long calID = -1;
        try {
            if (!event.isValid()) {
                return -1;
            }

            calID = getOrCreateCalendarId(context);
            LogUtil.I("CalendarLogic", "CalendarId:" + calID);
            // Passes the failure value through unchanged, so the caller sees -1.
            if (calID <= -1) {
                LogUtil.e("CalendarLogic", "Can not get a valid calendar id! ");
                return calID;
            }

            // add event
            ContentValues eventValues = new ContentValues();
            eventValues.put(Events.TITLE, event.title);
            eventValues.put(Events.DESCRIPTION, event.description);
            eventValues.put(Events.CALENDAR_ID, calID);
            // Location and the alarm flag are written only when present. DTSTART and DTEND take
            // the event's millisecond values as given, and the event zone is the device default.
            if (StringUtils2.isNotNull(event.location)) {
                eventValues.put(Events.EVENT_LOCATION, event.location);
            }
            eventValues.put(Events.DTSTART, event.startTime);
            eventValues.put(Events.DTEND, event.endTime);
            if (event.hasAlarm) {
                eventValues.put(Events.HAS_ALARM, 1);
            }
            eventValues.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            Uri eventUri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), eventValues);
            String eventID_str = eventUri.getLastPathSegment();
            long eventID = Long.parseLong(eventID_str);

            // The reminder is inserted after the event so that its EVENT_ID exists. If this insert
            // throws, addEvent returns -1 even though the event row was already written.
            if (event.hasAlarm) {
                ContentValues reminderValues = new ContentValues();
                reminderValues.put(Reminders.EVENT_ID, eventID);
                reminderValues.put(Reminders.MINUTES, event.reminderMinutes);
                reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                Uri reminderUri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"),
                        reminderValues);
                String reminderID_str = reminderUri.getLastPathSegment();
                long reminderID = Long.parseLong(reminderID_str);
                LogUtil.I("CalendarLogic", "ReminderId:" + reminderID);
            }

            LogUtil.I("CalendarLogic", "EventId:" + eventID);
            return eventID;
        } catch (Exception e) {
            LogUtil.e("CalendarLogic", "Create calendar event exception! " + e.getMessage());
        }
        // Reached only through the catch, so it reports failure.
        return -1;
    }

    /**
     * Remove Calendar Event
     *
     * @param context
     * @param eventID
     * @return true:success, false:failure
     */
    public boolean deleteEvent(Context context, long eventID) {
        // Only negative ids are rejected; 0 is passed on to the provider.
        if (context == null || eventID <= -1) {
            return false;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        final String selArgs[] = {Long.toString(eventID)};
        int rows = contentResolver.delete(Uri.parse("content://com.android.calendar/events"),
                "( " + Events._ID + " = ?)", selArgs);
        LogUtil.I("CalendarLogic", "EventResult:" + rows);

        // Reminders are removed by their EVENT_ID, reusing the same argument array as the event
        // delete.
        final String selection = "( "
                + CalendarContract.Reminders.EVENT_ID + " = ?)";
        int row_reminder = contentResolver.delete(Uri.parse("content://com.android.calendar/reminders"), selection, selArgs);
        LogUtil.I("CalendarLogic", "ReminderResult:" + row_reminder);

        // Success depends only on the event delete; the reminder count is only logged.
        if (rows > 0) {
            return true;
        }

        return false;
    }

}
