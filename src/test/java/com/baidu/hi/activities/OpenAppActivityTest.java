/*
 * Opens the link entrance with a fixed openapp link after setting the program's status to offline
 * or signed-in. It then drains the entrance's queue of started screens through started. Offline,
 * the link goes to Login along with a request code. Signed in, the link's url parameter, which has
 * no scheme, becomes an http address passed to the web view.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baidu.hi.HiApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link that opens the program: without a login it goes through the login screen, keeping the
 * link; signed in, a link that names only a page opens that page in the web view and the
 * entrance closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAppActivityTest {

    /**
     * Uri.encode escapes the page address's "/", "?" and "=", so the whole address stays one value
     * of the url parameter.
     */
    private static final Uri LINK = Uri.parse("baiduhi://openapp?url=" + Uri.encode("www.example.com/page?a=1"));

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    private static OpenAppActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenAppActivity.class).setData(LINK);
        return Robolectric.buildActivity(OpenAppActivity.class, intent).setup().get();
    }

    /** The last screen the entrance started of the given class, or null. */
    private static Intent started(OpenAppActivity entrance, Class<?> screen) {
        // This drains the whole start queue and keeps the last intent for the class. Intents with
        // no component are skipped. The queue is empty afterwards, so a second call on the same
        // entrance returns null.
        Intent found = null;
        for (Intent next = shadowOf(entrance).getNextStartedActivity(); next != null;
                next = shadowOf(entrance).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    @Test
    public void withoutALoginTheLinkWaitsForTheLoginScreen() {
        // With the status set to OFFLINE, the entrance must send the link through Login.
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        OpenAppActivity entrance = open();
        Intent login = started(entrance, Login.class);
        assertNotNull(login);
        // Login gets the request code as an int extra and the unchanged link as its data, which is
        // how the link is kept through the login.
        assertEquals(OpenAppActivity.LOGIN_REQUEST_CODE, login.getIntExtra("requestCode", 0));
        assertEquals(LINK, login.getData());
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void aPageLinkOpensThePageInTheWebView() {
        // LOGIN_READLY is the signed-in status this path needs.
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
        OpenAppActivity entrance = open();
        // The web view is started from a message on the main looper, so the looper is idled before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = started(entrance, CommonWebView.class);
        assertNotNull(page);
        assertEquals("http://www.example.com/page?a=1", page.getStringExtra("common_webview_intent_url"));
        assertTrue(entrance.isFinishing());
    }
}
