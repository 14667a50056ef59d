/*
 * Stores a group, two friends and their membership, then opens the group members activity for that
 * group id and checks its list and title. After setup the test sends UI event 4121 to the screen.
 * It then polls the title, since members and title are filled on worker threads. The expected
 * title is the stored group name followed at once by the topic_member_num string formatted with
 * the member count, here 2.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.UIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The group members dialog of a multi-target share lists the group's stored members once they
 * are loaded, and its title names the group with the member count.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMultiGroupMembersTest {

    /**
     * The group id used for the stored group, its membership and the group_id extra; all three
     * must match.
     */
    private static final long GROUP = 3003L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void loadedMembersAreListedAndCountedInTheTitle() throws InterruptedException {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Design";
        GroupDBUtil.getGroupDBUtil().insertGroup(group);
        PeopleScreens.storeFriend(2002L, "Lily");
        PeopleScreens.storeFriend(2003L, "Tom");
        // The two stored friend ids are added to the group; the count of 2 expected below comes
        // from this list.
        GroupMemberDao.getInstance().addMembers(GROUP, Arrays.asList(2002L, 2003L));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMultiGroupMembers.class)
                .putExtra("group_id", GROUP);
        ShareMultiGroupMembers screen = Robolectric.buildActivity(ShareMultiGroupMembers.class, intent).setup().get();
        // The member list has arrived.
        UIEvent.getInstance().sendEvent(4121);

        RecyclerView members = screen.findViewById(R.id.list_topic_member_header);
        TextView title = screen.findViewById(R.id.share_dialog_name);
        // For the stored group with 2 members, expected is the name joined directly to the
        // formatted count string, with no separator.
        String expected = "Design" + screen.getString(R.string.topic_member_num, 2);
        // Members and title are read on worker threads.
        for (int i = 0; i < 1000 && !expected.contentEquals(title.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The member count is checked only after the title wait ends; the loop does not wait for
        // the list itself.
        assertEquals(2, members.getAdapter().getItemCount());
        assertEquals(expected, title.getText().toString());
    }
}
