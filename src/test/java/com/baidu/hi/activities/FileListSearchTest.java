/*
 * Signs in through the login screen, stores a friend, and opens that friend's chat settings, whose
 * file row must start the file list. The started intent is then used to build the file list
 * activity. A click on its search row must show an edit box with the file search hint, while
 * neither the list nor the main screen finishes. tearDown signs out and sets the app status
 * offline, so the login state does not reach later tests.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.file.view.FileListActivity;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The files shared with a friend, opened from the friend's chat settings: the search row opens
 * the file search box over the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListSearchTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void theSearchRowOpensTheFileSearch() throws Exception {
        // The main activity is kept so the test can check at the end that opening the search did
        // not finish it.
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(5006, "Lucy Lunchbox");
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), FriendDataNotStranger.class)
                .putExtra(FriendDataNotStranger.IMID, 5006L)
                .putExtra(FriendDataNotStranger.TYPE, FriendDataNotStranger.TYPE_GENERAL);
        FriendDataNotStranger friend = Robolectric.buildActivity(FriendDataNotStranger.class, settings).setup().get();
        friend.findViewById(R.id.friend_data_file).performClick();
        Intent opened = shadowOf(friend).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), opened.getComponent().getClassName());
        // The file list is built from the very intent the settings screen started, so it gets the
        // same extras.
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, opened).setup().get();

        files.findViewById(R.id.search_tv).performClick();
        // Idling lets the search box be added before the view tree is walked.
        PeopleScreens.idle();
        // If no shown edit text exists under the main frame, box is null and getHint throws.
        EditText box = (EditText) shownEditText(files.findViewById(R.id.main_frame));
        assertEquals(files.getString(R.string.file_search_hint), box.getHint().toString());
        assertFalse(files.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** The first text box that shows (the list's own search box is hidden). */
    private static View shownEditText(View view) {
        // isShown is used rather than getVisibility because it also requires every ancestor to be
        // visible.
        if (view instanceof EditText && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
