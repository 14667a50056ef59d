/*
 * Fills the one-to-one and group message tables and one group chat with four unread, runs
 * SettingLogic.clearLocalCache and waits for its worker thread. The order matters: a user is
 * signed in first, the rows are written, then the clear is called. The results are read only after
 * the unread total drops to zero or the wait runs out.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * "Clear all chat messages" in the history settings: the one-to-one and group messages are
 * deleted and the recent chats show nothing unread.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingLogicTest {

    @Before
    public void signIn() {
        // User 42 is stored and marked as logged in before each test, ahead of any DAO use in the
        // test.
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
    }

    @After
    public void closeDatabases() {
        // Clears BaseDao's database cache after each test, so nothing cached carries into the
        // next.
        BaseDao.clearAllDbCache();
    }

    private static MessageChat message(int chatType, long chatId) {
        // One helper serves both tables: chatId goes into both the opposite uid and the group id,
        // and chatType 1 or 2 picks one-to-one or group.
        MessageChat m = new MessageChat();
        m.setMsgType(chatType);
        m.setOppositeUid(chatId);
        m.setGroupId(chatId);
        m.setMsgKeyOne(100L << 20);
        m.setServerTimeText("100000");
        m.setMsgBody("hello");
        return m;
    }

    @Test
    public void clearingLocalCacheDeletesChatMessagesAndUnreadCounts() throws InterruptedException {
        MessageDao.getInstance().insertAllForIds(Collections.singletonList(message(1, 2002L)));
        GroupMessageDBUtil.getInstance().insertAllForIds(Collections.singletonList(message(2, 100L)));
        ChatSessionCVBuilder chat = new ChatSessionCVBuilder(new Conversation());
        chat.getValue().setGid(100L);
        chat.getValue().setType(2);
        chat.getValue().setUnreadCount(4);
        // Only the columns named by these with-calls are written: group id 100, type 2 and an
        // unread count of 4.
        chat.withGid().withType().withUnreadCount();
        ConversationDBUtil.getInstance().saveConversation(chat);

        SettingLogic.getInstance().clearLocalCache();

        // The clearing runs on a worker thread.
        for (int i = 0; i < 500 && ConversationDBUtil.getInstance().queryTotalUnreadCount() > 0; i++) {
            // Polls at most 500 times at 20 ms, about 10 seconds; on timeout the asserts below
            // report what is left.
            Thread.sleep(20);
        }
        assertEquals(0, ConversationDBUtil.getInstance().queryTotalUnreadCount());
        assertEquals(0, MessageDao.getInstance().getCount());
        assertEquals(0, GroupMessageDBUtil.getInstance().getCount());
        // The chat row itself stays; only its unread count and the messages go.
        assertEquals(1, ConversationDBUtil.getInstance().getCount());
    }
}
