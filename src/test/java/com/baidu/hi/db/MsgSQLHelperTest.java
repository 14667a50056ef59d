/*
 * The test writes a version 1 database file with the platform's SQLiteDatabase, at the path the
 * app uses for user 42's messages. It does this before any DAO opens the file, then goes through
 * MessageDao so that opening runs the upgrade. Sign-in before and closing the cached databases
 * after match the other database tests. The upgrade is checked by reading back both the old row
 * and a new row that sets follow users.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.CipherDbKeyLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A message database written by the first schema version (no follow_users column) is upgraded
 * when the signed-in user's messages are opened: its messages stay readable and new ones store the
 * users a message follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgSQLHelperTest {

    private static final long FRIEND = 2002L;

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

    /** The version 1 file: the message table as it was, and bare group and topic tables. */
    private static void writeVersionOneDatabase() {
        // The file name comes from CipherDbKeyLogic.getMsgDbName for the user id as text, so this
        // is the file MessageDao opens for user 42.
        String path = RuntimeEnvironment.getApplication()
                .getDatabasePath(CipherDbKeyLogic.getMsgDbName("42")).getPath();
        // Opened directly, not through the app's helper, so the file holds only the tables created
        // below.
        android.database.sqlite.SQLiteDatabase old =
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
        // The version 1 message columns, without follow_users, which the upgraded schema must
        // provide.
        old.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, base_msg_id LONG,"
                + " msg_id LONG, msg_sub_id INTEGER, msg_key_one LONG, msg_key_two TEXT, msg_body TEXT,"
                + " thumbnail_url TEXT, in_out BOOL NOT NULL, read_or_not BOOL NOT NULL, sent_status INTEGER NOT NULL,"
                + " opposite_uid LONG NOT NULL, msg_ctime LONG NOT NULL, msg_type INTEGER NOT NULL,"
                + " system_msg_type INTEGER NOT NULL, display_name TEXT, head_url TEXT, opposite_owner LONG,"
                + " display_msg TEXT, display_msg_type INTEGER, display_time TEXT, agree INTEGER, isgray INTEGER,"
                + " display_img_type INTEGER, account TEXT, is_parse INTEGER, share_object TEXT, s_msg_id_2 LONG,"
                + " cut_count INTEGER, has_pic INTEGER, xlarge_size LONG, xlarge_url TEXT, raw_msg TEXT,"
                + " cfn_string TEXT, flag LONG, receipt_unread_count INTEGER, from_type TEXT)");
        old.execSQL("CREATE TABLE group_message (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        old.execSQL("CREATE TABLE topic_message (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The row fills every NOT NULL column of the old table, so the insert succeeds. Its key
        // 100 << 20 is below the reply's 200 << 20, which is why it is listed second.
        ContentValues row = new ContentValues();
        row.put("msg_body", "from version one");
        row.put("msg_key_one", 100L << 20);
        row.put("in_out", 0);
        row.put("read_or_not", 1);
        row.put("sent_status", 1);
        row.put("opposite_uid", FRIEND);
        row.put("msg_ctime", 100000L);
        row.put("msg_type", 1);
        row.put("system_msg_type", 0);
        row.put("msg_sub_id", 0);
        row.put("cut_count", 0);
        old.insert("message", null, row);
        // Version 1 makes the app's open treat the file as an old schema to upgrade rather than a
        // new one to create.
        old.setVersion(1);
        // Closed so the DAO can open the same file.
        old.close();
    }

    @Test
    public void versionOneDatabaseKeepsItsMessagesAndGainsFollowUsers() {
        // Must run before the first MessageDao call in this test; otherwise the DAO would create
        // the file at the current version first.
        writeVersionOneDatabase();

        MessageDao dao = MessageDao.getInstance();
        MessageChat reply = MessageDaoTest.received(FRIEND, 200, "after the upgrade");
        // Follow ids are stored as one comma-separated string and read back unchanged.
        reply.setFollowUid("7,8");
        assertTrue(dao.insertEntity(reply) > 0);

        List<MessageChat> chat = dao.queryAfterWithCut(FRIEND, 0, Long.MAX_VALUE, 0, 0, 10);
        // Two rows come back, newest first: the reply, then the version 1 row.
        assertEquals(2, chat.size());
        assertEquals("after the upgrade", chat.get(0).getMsgBody());
        assertEquals("7,8", chat.get(0).getFollowUid());
        assertEquals("from version one", chat.get(1).getMsgBody());
    }
}
