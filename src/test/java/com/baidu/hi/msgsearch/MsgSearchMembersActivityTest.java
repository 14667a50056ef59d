/*
 * Tests the member picker for message search in group 300. A shared helper signs a user in, binds
 * CoreService, sets no active network, stores the group with two members and opens the screen. The
 * first test drives the adapter directly by creating and binding a view holder, then reads the
 * intent the tap started. The second taps the search box and searches through PeopleScreens.
 */
package com.baidu.hi.msgsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Picking the group member whose messages to search: the group's members are listed by the
 * pinyin of their names, the letter bar finds a letter's section, and a tapped member opens that
 * member's messages in this group.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgSearchMembersActivityTest {

    /**
     * Every member made here belongs to group 300; the card name is what the list shows and sorts
     * by.
     */
    private static GroupMember member(long uid, String card) {
        GroupMember member = new GroupMember();
        member.groupId = 300L;
        member.friendId = uid;
        member.cardName = card;
        return member;
    }

    @Test
    public void membersAreSortedByNameAndATapOpensTheirMessages() {
        MsgSearchMembersActivity screen = openTheGroupsMemberScreen();
        Application app = RuntimeEnvironment.getApplication();
        MembersAdapter members = screen.memberAdapter;
        // Two members are listed; the card starting with L sorts before the one starting with W,
        // so section 'w' begins at position 1.
        assertEquals(2, members.getItemCount());
        assertEquals(1, members.getPositionForSection('w'));

        // Creates a holder under a throwaway parent with view type 0 and binds position 0, the
        // first member in sorted order.
        MembersAdapter.MemberViewHolder first = members.onCreateViewHolder(new FrameLayout(screen), 0);
        members.onBindViewHolder(first, 0);
        assertEquals("Li Lei", first.nameView.getText().toString());
        first.itemView.performClick();
        // The started intent carries the member, group and chat type as strings ("2003", "300",
        // "2"), although the screen received the group id as a long and the type as an int.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MembersRoamMsgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2003", opened.getStringExtra("chatUserImid"));
        assertEquals("300", opened.getStringExtra("chat_intent_chatId"));
        assertEquals("2", opened.getStringExtra("chat_intent_type"));
        assertEquals(app.getString(R.string.group_msg_search_choose_hint),
                ((TextView) screen.findViewById(R.id.tv_search)).getText().toString());
    }

    @Test
    public void aTypedNameFindsTheGroupMember() throws Exception {
        final MsgSearchMembersActivity screen = openTheGroupsMemberScreen();
        // The friend rows hold only the given names, but the matching row shows the full group
        // card, so the search matches and shows card names.
        PeopleScreens.storeFriend(2002L, "Fang");
        PeopleScreens.storeFriend(2003L, "Lei");

        screen.findViewById(R.id.tv_search).performClick();
        // Among the rows the search produces, only one with a display-name view counts as a member
        // row.
        View row = PeopleScreens.searchRow(screen, "Wang", r -> r.findViewById(R.id.friend_display_name) != null);
        assertNotNull(row);
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.friend_display_name)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    /** Signs in, stores group 300 with its two members, and opens the group's member screen. */
    private static MsgSearchMembersActivity openTheGroupsMemberScreen() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // A null active network info makes the screen see no network connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        Group group = new Group();
        group.gid = 300L;
        group.groupName = "Project team";
        GroupDBUtil.getGroupDBUtil().insertEntity(group);
        GroupMemberDao.getInstance().insertMembers(Arrays.asList(member(2002L, "Wang Fang"), member(2003L, "Li Lei")));

        // The group id goes in as a long and the chat type as an int, under the keys the activity
        // is given here.
        Intent intent = new Intent(app, MsgSearchMembersActivity.class)
                .putExtra("group_id", 300L).putExtra("chat_intent_type", 2);
        MsgSearchMembersActivity screen = Robolectric.buildActivity(MsgSearchMembersActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
