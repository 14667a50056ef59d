/*
 * Drives the face-to-face create and waiting screens under Robolectric, sending them UIEvent
 * bundle messages and running the main looper so their handlers act. The create tests use type()
 * to put one digit in each child of code_root. They check that a simple code is refused, that the
 * server's code and temporary group id are handed on to the waiting screen, and that a typed digit
 * fits its box. The waiting test starts from a code in the intent, then sends a member update and
 * a closing message.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.F2FMembersEntity;
import com.baidu.hi.utils.UIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Face-to-face groups: the create screen takes a four-digit code (refusing the too-simple ones)
 * and, once the server made the temporary group, hands the code on to the waiting screen, which
 * shows the code and the members who joined with it, and offers to join once a group exists.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Puts character i of the code into child i of the box row; each child must be an EditText,
     * and there must be at least as many children as characters.
     */
    private static void type(View codeBoxes, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) ((ViewGroup) codeBoxes).getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void aSimpleCodeIsRefusedAndACreatedGroupOpensTheWaitingScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The GPS provider is reported enabled before the create screen is built, so it is already
        // on when the screen starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FaceToFaceCreateActivity screen = Robolectric.buildActivity(FaceToFaceCreateActivity.class).setup().get();

        type(screen.findViewById(R.id.code_root), "1234");
        assertEquals(View.VISIBLE, screen.errorTextView.getVisibility());
        assertEquals(screen.getString(R.string.face_to_face_creae_simple_code), screen.errorTextView.getText().toString());
        // A refused code leaves the first box empty again, ready for a new code.
        assertEquals(0, ((EditText) ((ViewGroup) screen.findViewById(R.id.code_root)).getChildAt(0)).length());

        Bundle created = new Bundle();
        created.putString("code", "5830");
        created.putInt("tmpGroupId", 41);
        // Message 16390 carries the code and the temporary group id that the create screen passes
        // on; idle() runs its handler.
        UIEvent.getInstance().sendBundleMessage(16390, created);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FaceToFaceWaitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5830", next.getStringExtra("code"));
        assertEquals(41, next.getIntExtra("tmpGroupId", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTypedDigitFitsInsideItsCodeBox() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FaceToFaceCreateActivity screen = Robolectric.buildActivity(FaceToFaceCreateActivity.class).setup().get();

        EditText box = (EditText) ((ViewGroup) screen.findViewById(R.id.code_root)).getChildAt(0);
        // The comparison below only holds if the layout width is a fixed pixel size; a match or
        // wrap constant is negative.
        int boxWidth = box.getLayoutParams().width;
        type(screen.findViewById(R.id.code_root), "5");
        assertEquals("5", box.getText().toString());
        assertTrue(box.getTextSize() > 0 && box.getTextSize() < boxWidth);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theWaitingScreenShowsTheCodeAndMembersAndOffersToJoinTheGroup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceToFaceWaitActivity.class)
                .putExtra("code", "5830");
        FaceToFaceWaitActivity screen = Robolectric.buildActivity(FaceToFaceWaitActivity.class, intent).setup().get();
        // The code "5830" is split one digit per box: the first box shows "5" and the fourth shows
        // "0".
        assertEquals("5", ((TextView) screen.findViewById(R.id.tv_show_code1)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_show_code4)).getText().toString());

        ArrayList<F2FMembersEntity> members = new ArrayList<>();
        // Two default entities give the grid an item count of two.
        members.add(new F2FMembersEntity());
        members.add(new F2FMembersEntity());
        Bundle update = new Bundle();
        // With a group id set, the update is expected to hide the create button's row and show the
        // join button; the type string is kept on the screen.
        update.putLong("groupId", 900L);
        update.putString("type", "topic");
        update.putParcelableArrayList("members", members);
        UIEvent.getInstance().sendBundleMessage(16392, update);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ((GridView) screen.findViewById(R.id.wait_join_member_gridview)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_create_group_root).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_join_group).getVisibility());
        assertEquals("topic", screen.type);

        // The server ending the session closes the screen.
        UIEvent.getInstance().sendEmptyMessage(16401);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
