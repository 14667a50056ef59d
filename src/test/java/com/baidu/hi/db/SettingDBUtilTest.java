/*
 * Each test signs in as user 42 on a new user database and closes the cached databases afterwards.
 * Each SettingDBUtil switch call returns the updated setting. The tests check the effect either on
 * that returned value or through another DAO: the conversation list for the group assistant, and
 * CloudFileDBUtil for the cloud-file clear.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.AppSetting;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings switches of a new user database, turned off and on again through SettingDBUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDBUtilTest {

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

    @Test
    public void switchesAreStoredInTheSettingRow() {
        SettingDBUtil settings = SettingDBUtil.getInstance();
        // A new database starts with sound on.
        assertTrue(settings.getSetting().sound);

        AppSetting off = settings.disableSound();
        assertFalse(off.sound);
        // Turning sound off leaves the other switches, such as shock, as they were.
        assertTrue(off.shock);

        assertTrue(settings.enableSound().sound);
    }

    @Test
    public void groupAssistantSwitchShowsOrHidesItsConversation() {
        ChatSessionCVBuilder builder = new ChatSessionCVBuilder(new Conversation());
        builder.getValue().setMsgType(1001);
        // Called after the type is set on the builder's value, so the saved conversation carries
        // type 1001.
        builder.withMsgType();
        ConversationDBUtil.getInstance().saveConversation(builder);

        SettingDBUtil.getInstance().setUseGroupAssistant(false);
        // With the switch off, the list hides that conversation; the row itself stays, as the
        // count returning to 1 below shows.
        assertEquals(0, ConversationDBUtil.getInstance().getConversations().size());

        // The returned setting already carries the new value.
        assertTrue(SettingDBUtil.getInstance().setUseGroupAssistant(true).useGroupAssistant);
        assertEquals(1, ConversationDBUtil.getInstance().getConversations().size());
    }

    /** "Clear cloud files" in the settings empties the cloud files the chats stored. */
    @Test
    public void clearingCloudFilesEmptiesTheStoredFiles() {
        CloudFile file = new CloudFile();
        file.fileId = "f1";
        file.fileName = "plan.doc";
        CloudFileDBUtil.getInstance().insertEntity(file);
        // Read back first, so the null afterwards shows the clear removed the file rather than the
        // insert having failed.
        assertNotNull(CloudFileDBUtil.getInstance().getByFileId("f1"));

        assertTrue(SettingDBUtil.getInstance().clearAllCloudFile());

        assertNull(CloudFileDBUtil.getInstance().getByFileId("f1"));
    }
}
