/*
 * Tests sign in as user 42 and close the cached databases afterwards. groupMessage derives both
 * key and server time from one second value, so key order and time order agree. The test inserts
 * three messages in GROUP and one in OTHER_GROUP, recalls one, pages the group, then clears it up
 * to a key.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Group messages, kept per group (opposite_owner): a recalled message keeps its body but shows
 * the recall text, and clearing a group's history deletes every message up to the chat's last key
 * while other groups keep theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageDBUtilTest {

    private static final long GROUP = 100L;
    private static final long OTHER_GROUP = 101L;

    @Before
    public void signIn() {
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
    }

    @After
    public void closeDatabases() {
        BaseDao.clearAllDbCache();
    }

    /**
     * msgKeyOne is the second shifted left 20 bits (200 gives 209715200), and the server time text
     * is that second in milliseconds (200 gives "200000"). The sender goes in oppositeUid and the
     * group in groupId.
     */
    private static MessageChat groupMessage(long groupId, long sender, long second, String text) {
        MessageChat m = new MessageChat();
        m.setGroupId(groupId);
        m.setOppositeUid(sender);
        m.setMsgType(2);
        m.setMsgKeyOne(second << 20);
        m.setServerTimeText(String.valueOf(second * 1000));
        m.setMsgBody(text);
        m.setDisplayMsg(text);
        m.setMessageKind(2);
        return m;
    }

    @Test
    public void recallRewritesTheDisplayAndClearingEndsAtTheLastKey() {
        GroupMessageDBUtil dao = GroupMessageDBUtil.getInstance();
        List<Long> ids = dao.insertAllForIds(Arrays.asList(groupMessage(GROUP, 7L, 100, "first"),
                groupMessage(GROUP, 8L, 200, "second"), groupMessage(GROUP, 7L, 300, "third"),
                groupMessage(OTHER_GROUP, 7L, 150, "elsewhere")));
        assertEquals(4, ids.size());

        // The recall finds the row by key 200 << 20 in GROUP; 43 becomes its message kind while
        // the body is left as it was.
        assertTrue(dao.updateRecalledMessage(200L << 20, "recalled", 43, GROUP));
        // With bounds 0 and Long.MAX_VALUE the page holds all three GROUP messages, newest first:
        // third, second, first. That is why the recalled message sits at index 1.
        List<MessageChat> page = dao.getMessagesAfter(GROUP, 0, Long.MAX_VALUE, 0, 0, 20);
        assertEquals(3, page.size());
        MessageChat recalled = page.get(1);
        assertEquals("recalled", recalled.getDisplayMsg());
        assertEquals(43, recalled.getMessageKind());
        assertEquals("second", recalled.getMsgBody());
        assertEquals("third", page.get(0).getDisplayMsg());

        // Clearing the chat deletes up to and including the key the conversation shows.
        assertTrue(dao.deleteBeforeKeys(Collections.singletonList(200L << 20), Collections.singletonList(GROUP)));
        page = dao.getMessagesAfter(GROUP, 0, Long.MAX_VALUE, 0, 0, 20);
        // Keys 100 << 20 and 200 << 20 are at or below the bound, so only "third" at 300 << 20
        // remains. OTHER_GROUP's message at 150 << 20 is also below the bound but is in another
        // group, so it stays.
        assertEquals(1, page.size());
        assertEquals("third", page.get(0).getMsgBody());
        assertEquals(1, dao.getMessagesAfter(OTHER_GROUP, 0, Long.MAX_VALUE, 0, 0, 20).size());
    }
}
