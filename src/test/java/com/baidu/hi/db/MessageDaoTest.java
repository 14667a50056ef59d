/*
 * Tests sign in as user 42 and close the cached databases afterwards. received builds incoming
 * one-to-one messages and is also used by MsgSQLHelperTest. The test inserts a batch spanning two
 * chats and pages FRIEND's chat, taking each next bound from the oldest row shown. It then marks
 * one row failed and deletes one by key.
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
 * One-to-one messages in the signed-in user's message database: stored as the dispatcher stores
 * a batch from the server, paged as the chat screen pages them (newest first, below a key bound),
 * marked failed, and deleted by key as the chat's delete menu does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private static final long FRIEND = 2002L;
    private static final long OTHER = 3003L;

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
     * Key, ids and server time all come from one second value: 300 gives key 314572800, base and
     * message id 300, and time "300000". The sent status starts at 1.
     */
    static MessageChat received(long chatId, long second, String text) {
        MessageChat m = new MessageChat();
        m.setOppositeUid(chatId);
        m.setMsgType(1);
        m.setMsgKeyOne(second << 20);
        m.setServerTimeText(String.valueOf(second * 1000));
        m.setBaseMessageId(second);
        m.setMessageId(second);
        m.setMsgBody(text);
        m.setDisplayMsg(text);
        m.setSentStatus(1);
        return m;
    }

    @Test
    public void chatPagesNewestFirstAndFailedAndDeletedRowsChange() {
        MessageDao dao = MessageDao.getInstance();
        List<MessageChat> batch = Arrays.asList(received(FRIEND, 100, "a"), received(FRIEND, 200, "b"),
                received(FRIEND, 300, "c"), received(OTHER, 250, "x"));
        // ids.get(0) is used below as a row id for updateFailedStatus and get.
        List<Long> ids = dao.insertAllForIds(batch);
        assertEquals(4, ids.size());

        // First page of two: the newest two messages of this chat only.
        List<MessageChat> page = dao.queryAfterWithCut(FRIEND, 0, Long.MAX_VALUE, 0, 0, 2);
        assertEquals(2, page.size());
        assertEquals("c", page.get(0).getMsgBody());
        assertEquals("b", page.get(1).getMsgBody());
        // The next page lies strictly below the oldest shown message.
        MessageChat oldest = page.get(1);
        // Passing the oldest row's key, sub id and cut count as the bound continues the paging;
        // below "b" only "a" remains.
        page = dao.queryAfterWithCut(FRIEND, 0, oldest.getBaseMessageKey(), oldest.getSubId(), oldest.getCutCount(), 2);
        assertEquals(1, page.size());
        assertEquals("a", page.get(0).getMsgBody());

        // A send that failed while being sent (5) is stored as failed (6).
        assertTrue(dao.updateFailedStatus(ids.get(0), 5));
        // get returns a row that is not typed as MessageChat, hence the cast.
        assertEquals(6, ((MessageChat) dao.get(ids.get(0))).getSentStatus());

        assertTrue(dao.deleteByKeys(Collections.singletonList(300L << 20), Collections.singletonList(FRIEND)));
        // Deleting key 300 << 20 in FRIEND removes "c" only, leaving "a" and "b"; OTHER's message
        // at 250 << 20 is untouched.
        assertEquals(2, dao.queryAfterWithCut(FRIEND, 0, Long.MAX_VALUE, 0, 0, 10).size());
        assertEquals(1, dao.queryAfterWithCut(OTHER, 0, Long.MAX_VALUE, 0, 0, 10).size());
    }
}
