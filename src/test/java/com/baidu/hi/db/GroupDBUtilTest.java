/*
 * Each test signs in as user 42 and runs between two clears of GroupCache, so groups cached in one
 * test never answer reads in another. The single test follows one group through insert, a head
 * update and a validated change. It reads the group back through GroupManager and
 * GroupCache.getOrLoad, whose boolean decides whether a left group is returned.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.GroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A stored group is read back through GroupCache (GroupManager's read): the stored object is served
 * while it is cached, a new avatar evicts it so the next read comes from the table, and a group the
 * user left (validated 1) stays stored but is hidden from the ordinary read.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDBUtilTest {

    private static final long GROUP = 100L;

    @Before
    public void signIn() {
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
        // Cleared before the test as well as in teardown, so a group cached earlier in the same
        // process cannot satisfy the first read.
        GroupCache.getInstance().clear();
    }

    @After
    public void closeDatabases() {
        BaseDao.clearAllDbCache();
        GroupCache.getInstance().clear();
    }

    @Test
    public void cacheServesTheStoredGroupUntilAnUpdateEvictsIt() {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Team";
        group.ownerId = 42L;
        group.head = "old";
        GroupDBUtil db = GroupDBUtil.getGroupDBUtil();
        db.insertGroup(group);

        // Same instance: insertGroup left this object in the cache, so this read never touches the
        // table.
        assertSame(group, GroupManager.getInstance().getGroup(GROUP));

        // The avatar update writes the table and evicts the cached group.
        assertTrue(db.updateHead(GROUP, "new"));
        // assertNotSame shows this read missed the cache and built a new object from the row, with
        // the new head and the unchanged name.
        Group reread = GroupCache.getInstance().getOrLoad(GROUP, false);
        assertNotSame(group, reread);
        assertEquals("new", reread.head);
        assertEquals("Team", reread.groupName);

        assertTrue(db.updateValidated(GROUP, 1));
        // With validated at 1, the read passing false returns null while the read passing true
        // still finds the row.
        assertNull(GroupCache.getInstance().getOrLoad(GROUP, false));
        Group left = GroupCache.getInstance().getOrLoad(GROUP, true);
        assertNotNull(left);
        assertEquals(1, left.validated);
    }
}
