/*
 * Exercises the security and privacy screen while signed in, with PeopleScreens signing in before
 * each test and out after it. authed() posts an AuthedChangeEvent through the application and
 * idles the main looper so subscribers update before the assertions. The first test checks the
 * bind status label and DeviceBindManager's status for both states. The second installs a
 * LocalHttp server that gives no answer, taps the device management row and waits for the failure
 * toast.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.logic.DeviceBindManager;
import com.baidu.hi.logic.LocalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Security and privacy: when the corp grants or withdraws the device's authentication, the
 * screen shows the device as bound or not bound and keeps the bind state.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityAndPrivacyTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Without the idle, the event's handlers would not have run yet and the label would still show
     * the old state.
     */
    private static void authed(boolean authed) {
        AuthedChangeEvent event = new AuthedChangeEvent();
        event.setAuthed(authed);
        HiApplication.getInstance().postEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAuthenticationChangeShowsTheBindState() {
        SecurityAndPrivacy screen = Robolectric.buildActivity(SecurityAndPrivacy.class).setup().get();
        TextView status = screen.findViewById(R.id.txt_bind_status);

        authed(true);
        assertEquals(screen.getString(R.string.bind_status_has), status.getText().toString());
        // The manager's status is expected to be 3 after a grant and 2 after a withdrawal.
        assertEquals(3, DeviceBindManager.getInstance().getBindStatus());

        authed(false);
        assertEquals(screen.getString(R.string.bind_status_notHas), status.getText().toString());
        assertEquals(2, DeviceBindManager.getInstance().getBindStatus());
    }

    @Test
    public void theDeviceListSaysSoWhenTheBindQueryFails() throws Exception {
        // The bind state service does not answer (404 to every try).
        LocalHttp.install(new LocalHttp.Server() {
            // Every request, whatever its url or body, gets the same empty answer.
            @Override
            public String answer(String url, String body) {
                return null;
            }
        });
        try {
            final SecurityAndPrivacy screen = Robolectric.buildActivity(SecurityAndPrivacy.class).setup().get();
            // Granting first makes the row behave as it does for a bound device, so the click
            // starts the bind state query.
            authed(true);
            // A bound device's row opens the device list once the bind state is known.
            screen.findViewById(R.id.bind_device_manage).performClick();
            // Polls until the latest toast is the failure message; the text is asserted again
            // after the wait.
            PeopleScreens.waitFor(new PeopleScreens.Check() {
                @Override
                public boolean done() {
                    return screen.getString(R.string.fail_to_get_bound_state).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(screen.getString(R.string.fail_to_get_bound_state), ShadowToast.getTextOfLatestToast());
            // The failure is reported by a toast only; the screen stays open.
            assertFalse(screen.isFinishing());
        } finally {
            // Removing the server in finally keeps the empty answers from reaching later tests.
            LocalHttp.uninstall();
        }
    }
}
