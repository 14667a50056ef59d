/*
 * Stores one group for the signed-in account, registers ContactAndTroopProvider under its
 * authority and queries it through the application's content resolver. The @Before hook inserts
 * the account, marks it logged in and makes it current, so the group helper has a current account
 * to write for; @After drops the cached databases. The group path yields a cursor whose group_name
 * column holds the stored name, and any other path yields null.
 */
package com.baidu.hi.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider serves the stored groups under content://com.baidu.hi/group; unknown paths give null.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAndTroopProviderTest {

    @Before
    public void signIn() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 4004L;
        me.account = "me";
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(4004L);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(4004L);
    }

    @After
    public void signOut() {
        BaseDao.clearAllDbCache();
    }

    @Test
    public void groupUriListsStoredGroups() {
        Group group = new Group();
        // Only the id and name are set; the cursor check reads the name back.
        group.gid = 770077L;
        group.groupName = "Climbers";
        GroupDBUtil.getGroupDBUtil().insertGroup(group);
        // Registering under the authority makes the resolver route matching URIs to this provider.
        Robolectric.setupContentProvider(ContactAndTroopProvider.class, "com.baidu.hi");

        Cursor rows = RuntimeEnvironment.application.getContentResolver()
                .query(Uri.parse("content://com.baidu.hi/group"), null, null, null, null);
        // Exactly one row, since this account stored only one group.
        assertEquals(1, rows.getCount());
        assertTrue(rows.moveToFirst());
        assertEquals("Climbers", rows.getString(rows.getColumnIndex("group_name")));
        // The cursor is closed before the second query.
        rows.close();

        // An unmatched path returns null, not an empty cursor.
        assertNull(RuntimeEnvironment.application.getContentResolver()
                .query(Uri.parse("content://com.baidu.hi/other"), null, null, null, null));
    }
}
