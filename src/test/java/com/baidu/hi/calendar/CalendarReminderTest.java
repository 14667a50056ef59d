/*
 * Runs CalendarReminder against a fake calendar provider registered under the com.android.calendar
 * authority. The provider logs every insert and every event delete, with the ids it hands out.
 * Before each test a user is signed in, and the log is cleared and the provider registered again,
 * so ids restart at 100. The tests read the log's order to see which rows the reminder writes and
 * removes.
 */
package com.baidu.hi.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.common.UserDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Calendar reminders: each owner (type, sourceId, sourceTag) keeps one event in the phone's
 * calendar; adding again replaces it, removing drops it and its mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderTest {

    /** The phone's calendar: one calendar, events and reminders numbered as inserted. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Static so the test can read what the provider instance created by Robolectric recorded.
         */
        static final List<String> log = new ArrayList<>();
        /**
         * Every insert, event or reminder, takes the next id, so an event with an alarm uses two
         * ids.
         */
        private long nextId = 100;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its selection, returns one calendar with _ID 7, so the
            // reminder always finds a calendar to write into.
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = nextId++;
            String what = uri.getLastPathSegment();
            // Reminder inserts also log their minutes so the test can check the alarm offset.
            log.add("insert " + what + " " + id + ("reminders".equals(what)
                    ? " minutes=" + values.getAsInteger(CalendarContract.Reminders.MINUTES) : ""));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only event deletes are logged, with the first selection argument, which the test
            // expects to be the event id.
            if ("events".equals(uri.getLastPathSegment())) {
                log.add("delete events " + args[0]);
            }
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
        PhoneCalendar.log.clear();
        // A fresh provider each time, so nextId starts at 100 in every test.
        Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
    }

    @Test
    public void addingAgainReplacesTheOwnersEventAndRemovingDropsIt() {
        CalendarReminder reminder = CalendarReminder.getInstance();
        long now = System.currentTimeMillis();
        // Alarm on with offset 0: the event gets id 100 and its reminder row gets 101.
        long first = reminder.insertEvent(RuntimeEnvironment.getApplication(), 3, "task1", "card1",
                "Report", "Before Friday", null, now + 3600000, now + 7200000, true, 0);
        // Same owner again: the old event 100 is deleted before the new one, 102, is inserted.
        // With the alarm off, no reminder row follows.
        long second = reminder.insertEvent(RuntimeEnvironment.getApplication(), 3, "task1", "card1",
                "Report", "Before Monday", null, now + 3600000, now + 7200000, false, 0);

        assertEquals(100, first);
        assertEquals(102, second);
        // an alarm with no offset reminds 5 minutes ahead; the second add removes the first event
        assertEquals("[insert events 100, insert reminders 101 minutes=5, delete events 100, insert events 102]",
                PhoneCalendar.log.toString());

        // Deleting returns the removed event id. A second delete finds no mapping and gives -1
        // without logging another delete.
        assertEquals(102, reminder.deleteEvent(RuntimeEnvironment.getApplication(), 3, "task1", "card1"));
        assertEquals(-1, reminder.deleteEvent(RuntimeEnvironment.getApplication(), 3, "task1", "card1"));
        assertEquals("delete events 102", PhoneCalendar.log.get(PhoneCalendar.log.size() - 1));
    }

    @Test
    public void anEventWithNoEndTimeIsStillAdded() {
        // An end time of 0 does not stop the insert.
        long id = CalendarReminder.getInstance().insertEvent(RuntimeEnvironment.getApplication(), 3, "task2", "card2",
                "Report", "Before Friday", null, System.currentTimeMillis() + 3600000, 0, false, 0);

        assertEquals(100, id);
        assertEquals("[insert events 100]", PhoneCalendar.log.toString());
    }
}
