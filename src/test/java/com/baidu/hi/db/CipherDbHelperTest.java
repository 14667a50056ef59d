/*
 * Signs in user 42, then writes a friend, a sound setting and a received message through their DB
 * utils. It closes the cached DAOs, both database helpers and the friend cache, and reads all
 * three back. Because the friend cache is cleared too, the friend found afterwards has to come
 * from the reopened database. After each test the DAOs and the friend cache are cleared again, so
 * the next test starts with closed databases.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * When the user's database key arrives the program closes every cached DAO and helper and opens
 * the databases again (CipherDbKeyLogic.doUserEncryptedProcess): the second open finds the tables
 * made by the first and keeps their rows, including a changed setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherDbHelperTest {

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
        FriendCache.getInstance().clear();
    }

    @Test
    public void reopenedDatabasesKeepTheirRows() {
        Contact friend = new Contact();
        friend.imId = 501L;
        friend.nickName = "Ann";
        friend.setIdentity(1);
        FriendsDBUtil.getInstance().insertFriend(friend);
        SettingDBUtil.getInstance().disableSound();
        MessageDao.getInstance().insertAllForIds(Collections.singletonList(
                MessageDaoTest.received(501L, 100, "kept")));

        BaseDao.clearAllDbCache();
        // Both helpers are closed as well as the DAOs, so the reads below must open the databases
        // again.
        CipherDbHelper.closeInstance();
        MsgSQLHelper.closeInstance();
        FriendCache.getInstance().clear();

        Contact stored = FriendsDBUtil.getInstance().findValidatedById(501L);
        assertNotNull(stored);
        assertEquals("Ann", stored.nickName);
        // Sound was turned off before the reopen and must still read as off afterwards.
        assertFalse(SettingDBUtil.getInstance().getSetting().sound);
        assertEquals("kept", MessageDao.getInstance().queryAfterWithCut(501L, 0, Long.MAX_VALUE, 0, 0, 10)
                .get(0).getMsgBody());
    }
}
