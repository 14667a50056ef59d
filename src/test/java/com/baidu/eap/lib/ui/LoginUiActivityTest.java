/*
 * Builds the login screen under Robolectric and checks that finding a view by its tag name and
 * naming a view back from its tag agree. findView gives the very instance the screen keeps as
 * loginButton, and getViewId names it and the username field. Both give null for an unknown name
 * or for a fresh view with no tag.
 */
package com.baidu.eap.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's built layout: its views are found by their "id:" tags and named back from them. */
@RunWith(RobolectricTestRunner.class)
public class LoginUiActivityTest {

    @Test
    public void viewsAreFoundAndNamedByTheirTags() {
        // The program's start set the SDK up.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        View login = screen.findView("imageButtonLogin");
        assertSame(screen.loginButton, login);
        assertEquals("imageButtonLogin", screen.getViewId(login));
        assertEquals("editTextUsername", screen.getViewId(screen.usernameField));
        assertNull(screen.findView("noSuchView"));
        View untagged = new View(screen);
        assertNull(screen.getViewId(untagged));
    }
}
