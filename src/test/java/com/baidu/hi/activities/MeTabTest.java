/*
 * Signs in through the login flow, goes from the Me tab to the settings screen and drives it. It
 * covers the chat history screen's sync switch, its clear-all dialog and logout. openSetting
 * clicks the fourth tab and then the Setting row, and builds the Setting activity from the intent
 * the main screen started. Later screens are built the same way from recorded intents. Waits go
 * through PeopleScreens.waitFor with checks that only read state, since the screens load off the
 * main thread. tearDown signs out after every test.
 */
package com.baidu.hi.activities;

import static com.baidu.hi.widget.DialogViews.tap;
import static com.baidu.hi.widget.DialogViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.baidu.hi.R;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.SettingDBUtil;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.permission.PermissionGroups;
import com.baidu.hi.widget.Switch;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The Me tab after a sign-in: its Setting row opens the settings screen, whose logout leads back
 * to the login screen, also at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    /** The Setting row of the Me tab opens the settings screen. */
    private static Setting openSetting(MainActivity main) {
        // Idles before and after the tab click, so the main screen and the Me tab are laid out
        // before their views are clicked.
        PeopleScreens.idle();
        main.findViewById(R.id.tab4).performClick();
        PeopleScreens.idle();
        // Clearing the queue drops intents started during sign-in, so the next one read comes from
        // the Setting row.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.limit_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Setting.class.getName(), opened.getComponent().getClassName());
        // Under Robolectric, startActivity is only recorded, so the Setting activity is built by
        // hand from that same intent.
        return Robolectric.buildActivity(Setting.class, opened).setup().get();
    }

    /**
     * Setting, chat history: the sync switch shows the stored setting (on after a sign-in) and no
     * screen closes, also when the setting is read only after the screen is laid out.
     */
    @Test
    public void chatHistoryShowsTheStoredSyncSetting() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        Setting setting = openSetting(main);
        setting.findViewById(R.id.chat_history_rl).performClick();
        Intent opened = shadowOf(setting).getNextStartedActivity();
        assertEquals(HistoryMessageSettings.class.getName(), opened.getComponent().getClassName());

        // A transaction holds the user's database while the screen opens, so its loader reads the
        // setting after the screen is laid out.
        SQLiteDatabase db = SettingDBUtil.getInstance().getDbHelper().getDatabase();
        // endTransaction runs in finally, so the database is released even if building the screen
        // throws. Without setTransactionSuccessful it rolls back, and nothing was written.
        db.beginTransaction();
        HistoryMessageSettings history;
        try {
            history = Robolectric.buildActivity(HistoryMessageSettings.class, opened).setup().get();
        } finally {
            db.endTransaction();
        }
        final Switch sync = history.findViewById(R.id.setting_sync);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return sync.isChecked();
            }
        });
        // A crash on the loader thread would close every screen just after.
        for (int i = 0; i < 20 && !history.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(sync.isChecked());
        assertFalse(history.isFinishing());
        assertFalse(setting.isFinishing());
        assertFalse(main.isFinishing());
    }

    /**
     * Setting, chat history, clear all messages: the program's own dialog asks, with its title,
     * message and two buttons; cancel keeps the stored messages, delete clears them.
     */
    @Test
    public void chatHistoryClearAllAsksInTheCommonDialog() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // A stored friend 5006 and one incoming text give the history something to clear. The
        // message is checked as present first, so the null checked later shows a deletion.
        PeopleScreens.storeFriend(5006L, "Pal");
        PeopleScreens.friendSendsText(5006L, 701, "keep or clear");
        assertNotNull(MessageDao.getInstance().getLatestSendMessage(5006L, 1));
        Setting setting = openSetting(main);
        setting.findViewById(R.id.chat_history_rl).performClick();
        HistoryMessageSettings history = Robolectric.buildActivity(HistoryMessageSettings.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        String title = history.getString(R.string.dialog_delete_all_message_title);

        // The clear-all row is found by its text in the screen's views, the same text the dialog
        // uses as its title.
        withText(history.getWindow().getDecorView(), title).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Not an AlertDialog: the question is shown in the program's own dialog class.
        assertFalse(ask instanceof AlertDialog);
        assertNotNull(withText(ask, title));
        assertNotNull(withText(ask, history.getString(R.string.remove_all_msgs_and_zones_text)));
        tap(ask, history.getString(R.string.button_cancel));
        assertFalse(ask.isShowing());
        // Cancel closes the dialog and leaves the message stored.
        assertNotNull(MessageDao.getInstance().getLatestSendMessage(5006L, 1));

        withText(history.getWindow().getDecorView(), title).performClick();
        // The second click opens a new dialog, which is now the latest one.
        tap(ShadowDialog.getLatestDialog(), history.getString(R.string.button_delete));
        // The deletion is not done by the time the tap returns, so the check polls the database
        // until the message is gone.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return MessageDao.getInstance().getLatestSendMessage(5006L, 1) == null;
            }
        });
        assertNull(MessageDao.getInstance().getLatestSendMessage(5006L, 1));
        assertFalse(history.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingFromTheMeTabLogsOutToLogin() throws InterruptedException {
        Setting setting = openSetting(PeopleScreens.signInThroughLogin());
        setting.findViewById(R.id.logout).performClick();
        PeopleScreens.idle();
        // Logout asks first; the confirm button in the latest dialog carries it out.
        tap(ShadowDialog.getLatestDialog(), setting.getString(R.string.button_confirm));

        // A one-element array, so the anonymous check can store the intent it finds.
        final Intent[] login = new Intent[1];
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Each check drains every started intent and keeps any Login one, skipping the
                // others in the queue.
                for (Intent next = shadowOf(setting).getNextStartedActivity(); next != null;
                        next = shadowOf(setting).getNextStartedActivity()) {
                    if (Login.class.getName().equals(next.getComponent().getClassName())) {
                        login[0] = next;
                    }
                }
                return login[0] != null;
            }
        });
        assertNotNull(login[0]);

        // The next start from the splash screen opens the login screen too (the first start after
        // an install shows the guide).
        Application app = RuntimeEnvironment.getApplication();
        // Storage and phone-state permissions are granted before the splash screen runs.
        shadowOf(app).grantPermissions(PermissionGroups.STORAGE);
        shadowOf(app).grantPermissions(PermissionGroups.PHONE_STATE);
        // The first splash run after logout goes to Guide and the second to Login, so the order of
        // these two calls matters.
        assertEquals(Guide.class.getName(), StartTest.nextScreenAfterSplash());
        assertEquals(Login.class.getName(), StartTest.nextScreenAfterSplash());

        // Signing in again opens the main screen on the Me tab the user left, its rows working.
        MainActivity again = PeopleScreens.signInThroughLogin();
        // Clearing the queue first makes the next intent the one this click starts.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.limit_setting).performClick();
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Setting.class.getName(), opened.getComponent().getClassName());
    }
}
