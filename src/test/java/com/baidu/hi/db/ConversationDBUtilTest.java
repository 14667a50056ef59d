/*
 * Each test signs in user 42, so the user database exists, then builds a group conversation with
 * id 100 and type 2 through ChatSessionCVBuilder. fillConversation first loads the _id and is_top
 * of any stored row into the builder. The values are then set, and the with calls choose which
 * fields the save writes. saveConversation reports success, and the reads of top status, unread
 * count, total unread and topped count check what it stored.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stores a group chat's conversation through ChatSessionCVBuilder and the user database that
 * CipherDbHelper creates, and reads it back the ways the recent-chat screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationDBUtilTest {

    private static final long GROUP_ID = 100L;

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
        // Closes the cached DAOs so the next test opens its databases afresh.
        BaseDao.clearAllDbCache();
    }

    private static ChatSessionCVBuilder newGroupConversation(int unread) {
        ChatSessionCVBuilder builder = new ChatSessionCVBuilder(new Conversation());
        // When a row for group 100 already exists, its _id is loaded into the builder; that is
        // what turns a later save into an update.
        ConversationDBUtil.getInstance().fillConversation(GROUP_ID, 2, new String[]{"_id", "is_top"}, builder);
        builder.getValue().setGid(GROUP_ID);
        builder.getValue().setType(2);
        builder.getValue().setIsTop(1);
        builder.getValue().setUnreadCount(unread);
        builder.withGid().withType().withIsTop().withUnreadCount();
        return builder;
    }

    @Test
    public void toppedGroupChatIsStoredAndReadBack() {
        ConversationDBUtil dao = ConversationDBUtil.getInstance();
        // Before any save, the top status is 0.
        assertEquals(0, dao.getTopStatus(GROUP_ID, 2));

        assertTrue(dao.saveConversation(newGroupConversation(3)));

        assertEquals(1, dao.getTopStatus(GROUP_ID, 2));
        Conversation stored = dao.findConversation(GROUP_ID, 2);
        assertNotNull(stored);
        assertEquals(3, stored.getUnreadCount());
        // With one stored conversation holding 3 unread, the total is 3; clearAllUnreadCount then
        // brings it down to 0.
        assertEquals(3, dao.queryTotalUnreadCount());
        assertEquals(1, dao.countTopConversations());

        dao.clearAllUnreadCount();
        assertEquals(0, dao.queryTotalUnreadCount());
    }

    @Test
    public void savingAFoundConversationUpdatesItsRow() {
        ConversationDBUtil dao = ConversationDBUtil.getInstance();
        dao.saveConversation(newGroupConversation(1));

        // The second builder finds the stored row, so its save is an update of that row.
        dao.saveConversation(newGroupConversation(5));

        // A count of 1 shows the second save did not insert a duplicate row, and its unread count
        // of 5 replaced the earlier 1.
        assertEquals(1, dao.getCount());
        assertEquals(5, dao.findConversation(GROUP_ID, 2).getUnreadCount());
    }
}
