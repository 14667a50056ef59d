/*
 * Tests sign in as user 42 and close the cached databases afterwards. topicMessage builds topic
 * rows from one second value. The test inserts three rows, moves "a" to a later key, and reads the
 * rows after b's key. It then deletes by key and reads from key 0.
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
 * Topic messages: a message the server sends again (a duplicate of a stored row) takes the
 * server's key through the dispatcher's batch update, the chat reads the messages after its
 * newest shown one oldest first, and a deleted message is removed by its key and topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMessageDBUtilTest {

    private static final long TOPIC = 500L;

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
     * The base id is the second and the message id one more (100 gives 100 and 101), and the key
     * is 100 << 20 = 104857600. The sender is 7 in the topic.
     */
    private static MessageChat topicMessage(long second, String text) {
        MessageChat m = new MessageChat();
        m.setGroupId(TOPIC);
        m.setOppositeUid(7L);
        m.setMsgType(6);
        m.setBaseMessageId(second);
        m.setMessageId(second + 1);
        m.setMsgKeyOne(second << 20);
        m.setServerTimeText(String.valueOf(second * 1000));
        m.setMsgBody(text);
        m.setMessageKind(2);
        return m;
    }

    @Test
    public void duplicateTakesServerKeyAndNewerPageAndDelete() {
        TopicMessageDBUtil dao = TopicMessageDBUtil.getInstance();
        dao.insertAllForIds(Arrays.asList(topicMessage(100, "a"), topicMessage(200, "b"), topicMessage(300, "c")));

        // The server's copy of "a" carries a later key: the stored row is moved to it.
        MessageChat duplicate = topicMessage(100, "a");
        // Only the key differs from the stored "a", so the test expects updateMessages to move
        // that row to 400 << 20.
        duplicate.setMsgKeyOne(400L << 20);
        assertTrue(dao.updateMessages(Collections.singletonList(duplicate)));

        // Messages after "b" (the newest the chat shows), oldest first.
        List<MessageChat> newer = dao.getOlderMessages(TOPIC, 200L << 20, 0, 0, Long.MAX_VALUE, 20);
        assertEquals(2, newer.size());
        assertEquals("c", newer.get(0).getMsgBody());
        // "a" comes last because its key is now 400 << 20, above c's 300 << 20.
        assertEquals("a", newer.get(1).getMsgBody());

        assertTrue(dao.deleteByKeyPairs(Collections.singletonList(400L << 20), Collections.singletonList(TOPIC)));
        // From key 0 the remaining rows come oldest first: b at 200 << 20, then c at 300 << 20.
        // "a" was deleted by its new key, which shows the key update was stored.
        List<MessageChat> left = dao.getOlderMessages(TOPIC, 0, 0, 0, Long.MAX_VALUE, 20);
        assertEquals(2, left.size());
        assertEquals("b", left.get(0).getMsgBody());
        assertEquals("c", left.get(1).getMsgBody());
    }
}
