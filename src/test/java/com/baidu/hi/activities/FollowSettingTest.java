/*
 * Tests the follow user list and the follow settings screen for one contact. Groups are stored
 * locally first, and the server's answers are posted into UIEvent by hand. Event 10499 brings the
 * shared group ids, and later event 10497 brings a group id back. In between, the test clicks the
 * first group, picks the first option of the dialog that opens, and checks that the group id went
 * into FollowSettingActivity.settingCaches, a static collection read through the class.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.UIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Follow settings for one contact: picking the contact in the follow user list opens them; the
 * groups shared with that contact (as the server names them) are listed, and choosing one turns
 * its following off, which the refresh of the group list confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowSettingTest {

    /**
     * The contact id used both in the picked Friend and in the intent extra.
     */
    private static final long FRIEND = 7107L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Only gid and name are set before insertGroup; these are all the screen needs to list the
     * group here.
     */
    private static void storeGroup(long gid, String name) {
        Group group = new Group();
        group.gid = gid;
        group.groupName = name;
        GroupDBUtil.getGroupDBUtil().insertGroup(group);
    }

    /**
     * Depth-first search returning the first ListView under a view, or null; used to reach the
     * options list inside a dialog's decor view.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickingAContactOpensTheirFollowSettings() {
        FollowUserListActivity users = Robolectric.buildActivity(FollowUserListActivity.class).setup().get();
        // onItemClick is called directly with position 0 and a Friend built from the id, so the
        // list needs no data.
        users.onItemClick(0, new Friend(FRIEND), null);
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(FollowSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FRIEND, next.getLongExtra(FollowSettingActivity.KEY_USER_ID, 0));
    }

    @Test
    public void theSharedGroupsAreListedAndOneIsUnfollowed() throws InterruptedException {
        storeGroup(901L, "Hiking");
        storeGroup(902L, "Chess");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowSettingActivity.class)
                .putExtra(FollowSettingActivity.KEY_USER_ID, FRIEND);
        FollowSettingActivity screen = Robolectric.buildActivity(FollowSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // currentUserId is static and is set from the intent's user id while the screen starts.
        assertEquals(FRIEND, FollowSettingActivity.currentUserId);

        // The server's answer: the groups both users are in (query type 1).
        List<Long> shared = new ArrayList<>();
        shared.add(901L);
        shared.add(902L);
        shared.add(903L);
        // arg1 1 is the query type and the object is the id list; of 901, 902 and 903, only the
        // first two were stored.
        UIEvent.getInstance().sendMessage(10499, 1, 0, shared, null);
        // Waits while the adapter holds fewer than two groups; the count is asserted after the
        // loop, so a timeout fails.
        for (int i = 0; i < 1000 && (screen.groupFragment.adapter.getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // 903 is no group this phone knows, so it is left out.
        assertEquals(2, screen.groupFragment.adapter.getCount());

        ListView groups = screen.groupFragment.getView().findViewById(R.id.list);
        groups.performItemClick(null, 0, 0);
        // The id is read from the adapter's first item, whichever of the two groups the screen put
        // first.
        long gid = ((Group) screen.groupFragment.adapter.getItem(0)).gid;
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = listIn(dialog.getWindow().getDecorView());
        assertEquals(screen.getString(R.string.follow_setting_disable), options.getAdapter().getItem(0).toString());
        // Choosing the disable option records the group id in settingCaches before any answer from
        // the server.
        options.performItemClick(null, 0, 0);
        assertTrue(FollowSettingActivity.settingCaches.contains(gid));

        // Event 10497 carries the gid back; after idling, the screen shows the success toast.
        UIEvent.getInstance().sendMessage(10497, 0, 0, gid, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.follow_setting_toast_success), ShadowToast.getTextOfLatestToast());
    }
}
