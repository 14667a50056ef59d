/*
 * Runs the splash screen twice around a real sign-in. The first start shows the guide, and the
 * sign-in goes through the login screen. The status is then set to OFFLINE, as a new process would
 * have, and the next splash must open MainActivity from the saved account alone. Storage and
 * phone-state permissions are granted first, so the splash does not stop to ask for them.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.baidu.hi.HiApplication;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.permission.PermissionGroups;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A start after a sign-in: the program was closed (a new process has no signed-in status), and
 * the splash screen opens the main screen with the account the sign-in saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAfterSignInTest {

    @After
    public void tearDown() {
        // Clears the account the sign-in saved, so later tests start without it.
        PeopleScreens.signOut();
    }

    @Test
    public void startAfterSignInOpensTheMainScreen() throws InterruptedException {
        Application app = PeopleScreens.bindCore();
        shadowOf(app).grantPermissions(PermissionGroups.STORAGE);
        shadowOf(app).grantPermissions(PermissionGroups.PHONE_STATE);
        // The first start after an install shows the guide; the user then signs in.
        assertEquals(Guide.class.getName(), StartTest.nextScreenAfterSplash());
        PeopleScreens.signInThroughLogin();

        // Resets the in-memory status the sign-in left, so only the saved account can lead to the
        // main screen.
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        assertEquals(MainActivity.class.getName(), StartTest.nextScreenAfterSplash());
    }
}
