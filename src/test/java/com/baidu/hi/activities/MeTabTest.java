package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.baidu.hi.R;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me tab after a sign-in: its Setting row opens the settings screen, whose logout leads back
 * to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    @Test
    public void settingFromTheMeTabLogsOutToLogin() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.idle();
        main.findViewById(R.id.tab4).performClick();
        PeopleScreens.idle();
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.limit_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Setting.class.getName(), opened.getComponent().getClassName());

        Setting setting = Robolectric.buildActivity(Setting.class, opened).setup().get();
        setting.findViewById(R.id.logout).performClick();
        PeopleScreens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String confirm = setting.getString(R.string.button_confirm);
        Button left = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button right = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        (confirm.contentEquals(left.getText()) ? left : right).performClick();

        final Intent[] login = new Intent[1];
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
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

        // Signing in again opens the main screen on the Me tab the user left, its rows working.
        MainActivity again = PeopleScreens.signInThroughLogin();
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.limit_setting).performClick();
        opened = shadowOf(again).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Setting.class.getName(), opened.getComponent().getClassName());
    }
}
