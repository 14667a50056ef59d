/*
 * Drives GroupMemberLogic against a FakeCore that setUp signs in before each test and tearDown
 * signs out afterward. Each exchange follows one order: call the logic, read the packet the core
 * captured with lastSent, take its sequence number with seqOf, feed back an answer carrying that
 * number through serverAnswers, then block in waitFor until the asynchronous result shows. Results
 * are read either from a main-looper Handler registered on the shared UIEvent instance, which each
 * test removes again, or from the database helpers.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.UIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inviting people into a group from the contact selector: the invitation names the group and
 * the people; when the server can't add some of them, the group chat gets a note naming them and
 * the screen is told which ones failed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberLogicTest {

    /**
     * Serves both as the gid in packets and as the group key in database lookups; the nickname
     * test also uses GROUP + 1 as a second group.
     */
    private static final long GROUP = 5005L;

    /**
     * Replaced in each setUp, so captured packets never carry over between tests.
     */
    private FakeCore core;

    /**
     * Stores a validated contact whose name and nickname are the same string, so the failure note
     * reads that name whichever field the logic uses.
     */
    private static void storeFriend(long imId, String name) {
        Contact friend = new Contact();
        friend.imId = imId;
        friend.name = name;
        friend.nickName = name;
        friend.validated = 1;
        friend.setIdentity(1);
        FriendsDBUtil.getInstance().insertFriend(friend);
    }

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void peopleTheServerCouldNotAddAreNamedInTheGroupChat() throws Exception {
        storeFriend(6006L, "Pal");
        storeFriend(6007L, "Otto");
        final List<Object> failed = new ArrayList<>();
        // Collects only messages with this what code; for them msg.obj is the list of ids that
        // could not be added.
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1056690) {
                    failed.add(msg.obj);
                }
            }
        };
        UIEvent.getInstance().addHandler(screen);

        // 6006 and 6007 are stored friends, while 6008 is not, yet the invite must still carry
        // 6008 as a member element.
        GroupMemberLogic.getInstance().inviteMembers(GROUP, Arrays.asList(6006L, 6007L, 6008L));
        String invite = core.lastSent("method:add_member");
        assertNotNull(core.sent.toString(), invite);
        assertTrue(invite, invite.contains("gid:" + GROUP));
        assertTrue(invite, invite.contains("<member imid=\"6008\" />"));
        String seq = FakeCore.seqOf(invite);
        // The answer reuses the invite's sequence number so it is matched to that request; code
        // 403 lists 6006 and 6007, so 6008 must not show up in the failed list.
        core.serverAnswers("group 1.0 A " + seq + "\r\nmethod:add_member\r\ncode:403",
                "<members><member imid=\"6006\"/><member imid=\"6007\"/></members>");
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return !failed.isEmpty();
            }
        });
        UIEvent.getInstance().removeHandler(screen);

        assertEquals(Arrays.asList(6006L, 6007L), failed.get(0));
        MessageChat note = null;
        // Walks all group messages in order and keeps the last one for GROUP, which is the newest
        // note.
        for (Object row : GroupMessageDBUtil.getInstance().findAllOrdered(null)) {
            if (((MessageChat) row).getGroupId() == GROUP) {
                note = (MessageChat) row;
            }
        }
        assertNotNull(note);
        // The note joins the failed people's names with the app's topic_name_comma string, in the
        // order the server listed them.
        String comma = RuntimeEnvironment.getApplication().getString(R.string.topic_name_comma);
        assertEquals("Pal" + comma + "Otto", note.getMsgBody());
    }

    /**
     * A member's new nickname in one group, as the server tells it (personal_notify), is stored
     * for that group only: the same person keeps their nickname in another group.
     */
    @Test
    public void aNicknameChangedInOneGroupStaysInThatGroup() throws Exception {
        // The same person is saved with the same moniker in two groups, so a change can only be
        // told apart by group.
        for (long group : new long[]{GROUP, GROUP + 1}) {
            GroupMember member = new GroupMember();
            member.groupId = group;
            member.friendId = 6006L;
            member.moniker = "Pal";
            GroupMemberDao.getInstance().saveIfAbsent(member);
        }

        // The notice's header names only GROUP, so only that group's row may change.
        core.serverAnswers("group 1.0 N 0\r\nmethod:personal_notify\r\ngid:" + GROUP,
                "<group><members><member imid=\"6006\" monicker=\"Boss\"/></members></group>");
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return "Boss".equals(GroupMemberDao.getInstance().getMember(GROUP, 6006L).moniker);
            }
        });

        assertEquals("Boss", GroupMemberDao.getInstance().getMember(GROUP, 6006L).moniker);
        assertEquals("Pal", GroupMemberDao.getInstance().getMember(GROUP + 1, 6006L).moniker);
    }

    @Test
    public void everyMemberOfALargeGroupIsLoaded() throws Exception {
        // One member more than a page of contact queries holds.
        final int count = (NetworkUtil2.isWifi() ? 100 : 30) + 1;
        // Member ids run from 8001 to 8000 + count; for example, off wifi count is 31, so the last
        // id is 8031.
        StringBuilder ids = new StringBuilder("<members>");
        for (int i = 1; i <= count; i++) {
            ids.append("<member imid=\"").append(8000 + i).append("\"/>");
        }
        final List<Object> loaded = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Counts each load completion; msg.obj carries the group id, and exactly one
                // completion is expected.
                if (msg.what == 4121) {
                    loaded.add(msg.obj);
                }
            }
        };
        UIEvent.getInstance().addHandler(screen);

        GroupMemberLogic.getInstance().getGroupMember(GROUP, 0, 100);
        String get = core.lastSent("method:get_member");
        assertNotNull(core.sent.toString(), get);
        // Answers the member request with every id at once; the logic must then fetch the contacts
        // in one or more queries.
        core.serverAnswers("group 1.0 A " + FakeCore.seqOf(get) + "\r\nmethod:get_member\r\ncode:200\r\ntimestamp:5",
                ids.append("</members>").toString());
        // The server answers each contact query with the people it asks for.
        Pattern asked = Pattern.compile(" id=\"([0-9;]+)\"");
        // The last query already answered, so a query still showing as the latest is not answered
        // twice.
        String answered = null;
        // Each round answers at most one new contact query; ten rounds bound the wait, and the
        // loop stops as soon as the load event arrives.
        for (int round = 0; round < 10 && loaded.isEmpty(); round++) {
            FakeCore.waitFor(new FakeCore.Check() {
                @Override
                public boolean done() {
                    return !loaded.isEmpty() || core.lastSent("contact 4.0 R") != null;
                }
            });
            final String query = core.lastSent("contact 4.0 R");
            // No query yet, or only the one already answered, means the logic has not moved on, so
            // the round is skipped.
            if (query == null || query.equals(answered)) {
                continue;
            }
            answered = query;
            // Reads the semicolon-separated ids from the query's id attribute; for example,
            // "8001;8002" yields contacts named P8001 and P8002.
            Matcher m = asked.matcher(query);
            assertTrue(query, m.find());
            StringBuilder contacts = new StringBuilder("<contacts>");
            for (String id : m.group(1).split(";")) {
                contacts.append("<contact imid=\"").append(id).append("\" name=\"P").append(id).append("\"/>");
            }
            core.serverAnswers("contact 4.0 A " + FakeCore.seqOf(query) + "\r\nmethod:query\r\ncode:200",
                    contacts.append("</contacts>").toString());
            // Waits until either the load finishes or a query different from the one just answered
            // goes out, which is the next page.
            FakeCore.waitFor(new FakeCore.Check() {
                @Override
                public boolean done() {
                    return !loaded.isEmpty() || !query.equals(core.lastSent("contact 4.0 R"));
                }
            });
        }
        UIEvent.getInstance().removeHandler(screen);

        assertEquals(Arrays.<Object>asList(GROUP), loaded);
        // Every member id must end up with a stored friend row, including those past the first
        // page.
        for (int i = 1; i <= count; i++) {
            assertNotNull("member " + (8000 + i), FriendsDBUtil.getInstance().findByRowId(8000 + i));
        }
    }
}
