package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.MessageChat;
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

/**
 * Inviting people into a group from the contact selector: the invitation names the group and
 * the people; when the server can't add some of them, the group chat gets a note naming them and
 * the screen is told which ones failed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberLogicTest {

    private static final long GROUP = 5005L;

    private FakeCore core;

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
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1056690) {
                    failed.add(msg.obj);
                }
            }
        };
        UIEvent.getInstance().addHandler(screen);

        GroupMemberLogic.getInstance().inviteMembers(GROUP, Arrays.asList(6006L, 6007L, 6008L));
        String invite = core.lastSent("method:add_member");
        assertNotNull(core.sent.toString(), invite);
        assertTrue(invite, invite.contains("gid:" + GROUP));
        assertTrue(invite, invite.contains("<member imid=\"6008\" />"));
        String seq = FakeCore.seqOf(invite);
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
        for (Object row : GroupMessageDBUtil.getInstance().findAllOrdered(null)) {
            if (((MessageChat) row).getGroupId() == GROUP) {
                note = (MessageChat) row;
            }
        }
        assertNotNull(note);
        String comma = RuntimeEnvironment.getApplication().getString(R.string.topic_name_comma);
        assertEquals("Pal" + comma + "Otto", note.getMsgBody());
    }
}
