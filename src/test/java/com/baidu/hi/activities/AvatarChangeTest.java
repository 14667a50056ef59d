/*
 * Drives the avatar screens under Robolectric, with a user signed in before each test and signed
 * out after it. One test opens the preview of the user's own avatar, clicks its title-bar button,
 * finds the list in the dialog that appears and clicks its second row, then checks which activity
 * is started next. The other test starts the changer with that same extra, checks its gallery
 * request and cancels it.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.hi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing one's own avatar: the preview's title-bar button offers to take a photo or choose
 * one, and the choice opens the avatar changer, which asks the gallery for a picture and closes
 * when none is chosen. (Taking the photo itself needs the camera.)
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarChangeTest {

    /**
     * Every test runs signed in, and signOut below undoes this so no account state carries into
     * the next test.
     */
    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void choosingAPictureOpensTheChangerInGalleryMode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarPreview.class).putExtra("type", "me");
        AvatarPreview preview = Robolectric.buildActivity(AvatarPreview.class, intent).setup().get();
        // With type "me" the bottom option button must be hidden, and this is checked before the
        // title bar is touched.
        assertEquals(View.GONE, preview.findViewById(R.id.bottom_option_btn).getVisibility());

        preview.findViewById(R.id.bt_forward).performClick();
        // The menu is not looked up by id: the most recently shown dialog is taken, and its list
        // is found by walking its window's view tree.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = listIn(menu.getWindow().getDecorView());
        assertNotNull(items);
        // Row 1 is the second entry, choosing a picture; the changer is expected with 2 under
        // SelfAvatarChange.TAG, the same extra the next test starts it with.
        shadowOf(items).performItemClick(1);

        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(SelfAvatarChange.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(SelfAvatarChange.TAG, 0));
    }

    @Test
    public void theChangerAsksTheGalleryAndClosesWhenNothingIsChosen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfAvatarChange.class)
                .putExtra(SelfAvatarChange.TAG, 2);
        SelfAvatarChange changer = Robolectric.buildActivity(SelfAvatarChange.class, intent).setup().get();
        assertEquals(changer.getString(R.string.button_reselect),
                ((android.widget.TextView) changer.findViewById(R.id.change_avatar_camera)).getText().toString());

        ShadowActivity.IntentForResult pick = shadowOf(changer).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A cancelled result with no data is the gallery closed without a choice, and the changer
        // must then be finishing.
        shadowOf(changer).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(changer.isFinishing());
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, or else the first
     * ListView among its children in order; it returns null when the tree holds none, which the
     * assertNotNull above turns into a failure.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = listIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
