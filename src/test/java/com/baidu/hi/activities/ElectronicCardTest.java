/*
 * Covers the staff-card shortcut and the card screen. signIn(boolean) builds on
 * PeopleScreens.signIn: it sets corp 1 and the authed flag on the returned account, makes that
 * account the current user and sets the status to LOGIN_READLY. The first test uses a CONNECTING
 * status instead. started scans the activities a given activity has started to find the intent
 * aimed at a given class.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The electronic staff card: its desktop shortcut asks for a login first, and otherwise opens the
 * card marked as launched from the desktop. The card shows its live clock, unlocks the card pane
 * only for an authorised member of corp 1, and says when the phone has no NFC.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicCardTest {

    /** A member of corp 1, signed in as a login leaves it; authed says whether the corp authorised the device. */
    private static UserAccount signIn(boolean authed) {
        UserAccount me = PeopleScreens.signIn();
        me.setCorpId(1L);
        me.setAuthed(authed);
        // Handed to AccountUtil only after corp id and authed have been set on it.
        AccountUtil.getInstance().setCurrentUser(me);
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
        return me;
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /** The screen the activity started of this class, if any. */
    private static Intent started(android.app.Activity activity, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity takes each intent off the queue, so intents before a match are
        // used up and a later call won't see them.
        for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
            // Intents with no component are passed over, and a match needs the exact class name.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Returns null when no started intent names the class; callers assert that it is not null.
        return null;
    }

    @Test
    public void theShortcutAsksForALoginFirst() {
        PeopleScreens.signIn();
        // Here, CONNECTING rather than LOGIN_READLY is what sends the shortcut to Login, even
        // though an account is signed in.
        HiApplication.setAppStatus(HiApplication.AppStatus.CONNECTING);
        ElectronicCardShortCutActivity shortcut = Robolectric.buildActivity(ElectronicCardShortCutActivity.class).setup().get();
        Intent next = started(shortcut, Login.class);
        assertNotNull(next);
        // The request code travels as the "requestCode" extra, and the 0 default would fail the
        // check if the extra were missing.
        assertEquals(ElectronicCardShortCutActivity.LOGIN_REQUEST_CODE, next.getIntExtra("requestCode", 0));
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void aSignedInShortcutOpensTheCardFromTheDesktop() {
        signIn(true);
        ElectronicCardShortCutActivity shortcut = Robolectric.buildActivity(ElectronicCardShortCutActivity.class).setup().get();
        Intent card = started(shortcut, ElectronicCardActivity.class);
        assertNotNull(card);
        // The false default means a missing "isDeskTop" extra fails the check.
        assertTrue(card.getBooleanExtra("isDeskTop", false));
        assertTrue(shortcut.isFinishing());

        // Opened from the desktop, the card hides its add-to-desktop button.
        ElectronicCardActivity screen = Robolectric.buildActivity(ElectronicCardActivity.class, card).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.bt_forward).getVisibility());
    }

    @Test
    public void theCardPaneOpensOnlyForAnAuthorisedMember() {
        UserAccount me = signIn(true);
        // The controller is kept so that this first screen can be taken through pause, stop and
        // destroy below.
        ActivityController<ElectronicCardActivity> card = Robolectric.buildActivity(ElectronicCardActivity.class).setup();
        ElectronicCardActivity screen = card.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.has_power).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_power).getVisibility());
        // The clock label must match two digits, a dot, two digits, a space, then three
        // colon-separated pairs of digits.
        assertTrue(screen.mTime.getText().toString().matches("\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // In this test environment, the NFC notice is expected to read as disabled.
        assertEquals(screen.getString(R.string.nfc_disabled),
                ((TextView) screen.findViewById(R.id.nfc_notification)).getText().toString());

        card.pause().stop().destroy();
        // Only authed changes before the second screen is built; the corp id stays 1.
        me.setAuthed(false);
        screen = Robolectric.buildActivity(ElectronicCardActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.has_power).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_power).getVisibility());
    }
}
