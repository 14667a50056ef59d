/*
 * Walks the first step of creating a group: fill in name and introduction, press next and inspect
 * the recorded request for ContactsSelect. It then feeds back RESULT_OK as if the selection had
 * made the group.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.hi.R;
import com.baidu.hi.widget.HiEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Creating a group starts with its name and introduction: "next" stays off until a name is
 * typed, then opens the member selection with the one-line name and the introduction; the screen
 * closes when the selection has made the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void nextTakesTheNameAndIntroductionToTheMemberSelection() {
        GroupCreateActivity screen = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        // With both boxes empty, the next button is disabled.
        assertFalse(screen.findViewById(R.id.bt_forward).isEnabled());

        ((HiEditText) screen.findViewById(R.id.et_group_name)).getEditText().setText(" Hikers\nclub ");
        ((HiEditText) screen.findViewById(R.id.et_group_intro)).getEditText().setText("We walk");
        // Typing a name is enough to enable it.
        assertTrue(screen.findViewById(R.id.bt_forward).isEnabled());
        screen.findViewById(R.id.bt_forward).performClick();

        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ContactsSelect.class.getName(), next.intent.getComponent().getClassName());
        // The selection is started for a result, with start_from_key set to
        // start_from_create_group.
        assertEquals("start_from_create_group", next.intent.getStringExtra("start_from_key"));
        // The name " Hikers\nclub " arrives as "Hikersclub", with its outer spaces and line break
        // dropped. The introduction passes unchanged.
        assertEquals("Hikersclub", next.intent.getStringExtra(GroupCreateActivity.KEY_GROUP_NAME));
        assertEquals("We walk", next.intent.getStringExtra(GroupCreateActivity.KEY_GROUP_DESC));

        // An OK result with an empty intent is enough to close the screen.
        shadowOf(screen).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
    }
}
