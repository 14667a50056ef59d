/*
 * Fills in the debug screen's server form, presses connect, and waits for a toast before reading
 * the values back from DebugSetConfig. A second click on the connect checkbox clears them, which
 * the test sees through a second, specific toast and an empty address.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.baidu.hi.R;
import com.baidu.hi.utils.DebugSetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug screen stores the server address, port and sign-in environment typed in, and
 * unchecking the connect box removes them again.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugConfigActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theTypedServerIsStoredAndClearedByTheCheckbox() throws InterruptedException {
        final DebugConfigActivity_ screen = Robolectric.buildActivity(DebugConfigActivity_.class).setup().get();
        // This first click on the box comes before the typing; the second click, further down, is
        // the one that clears the stored values.
        screen.findViewById(R.id.debug_config_connect_cb).performClick();
        ((EditText) screen.findViewById(R.id.debug_config_ip_edit)).setText("hi.example.test");
        ((EditText) screen.findViewById(R.id.debug_config_port_edit)).setText("8000");
        // This radio button is read back below as the passport domain "qa".
        screen.findViewById(R.id.debug_config_passport_qa_domain_rb).performClick();
        screen.findViewById(R.id.debug_config_connect_btn).performClick();
        // The file is written on a worker thread; the result toast comes back to the main looper.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Any toast ends the wait, and its text is compared afterwards, so a failure toast
                // shows up as a mismatch rather than a timeout.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(screen.getString(R.string.debug_config_connect_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("hi.example.test", DebugSetConfig.getInstance().getIp());
        // The port typed as the text "8000" is read back as the int 8000.
        assertEquals(8000, DebugSetConfig.getInstance().getPort());
        assertEquals("qa", DebugSetConfig.getInstance().getPassportDomain());

        screen.findViewById(R.id.debug_config_connect_cb).performClick();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Waits for this exact text because the success toast stays the latest one until
                // the clear toast arrives.
                return screen.getString(R.string.debug_config_connect_clear_success)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After clearing, the address reads as an empty string, not null.
        assertEquals("", DebugSetConfig.getInstance().getIp());
    }
}
