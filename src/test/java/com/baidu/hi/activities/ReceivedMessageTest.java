/*
 * Signs in through the Login screen, stores a friend and has that friend send a text. It then
 * waits until the shadow notification manager holds a notification. It asserts exactly one was
 * raised, the main screen is still open and the app status is still LOGIN_READLY. tearDown signs
 * out so the sign-in does not carry into other tests.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A friend's text arriving while the main screen shows, right after the sign-in through the
 * Login screen: its notification is raised with the stored message settings, and the program
 * keeps running, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessageTest {

    private static final long FRIEND = 5005L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    @Test
    public void aFriendsTextRaisesItsNotification() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Ann");
        PeopleScreens.friendSendsText(FRIEND, 800, "Dinner at six?");

        // Declared final so the anonymous Check below can read it.
        final ShadowNotificationManager notices = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The message is processed asynchronously; waitFor polls until a notification exists.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return notices.size() > 0;
            }
        });
        // One text must raise exactly one notification, not one per processing step.
        assertEquals(1, notices.size());
        assertFalse(main.isFinishing());
        // Receiving the message must leave the signed-in status unchanged.
        assertEquals(HiApplication.AppStatus.LOGIN_READLY, HiApplication.getAppStatus2());
    }
}
