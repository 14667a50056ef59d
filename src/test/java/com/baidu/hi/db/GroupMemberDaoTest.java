/*
 * Each test signs in as user 42, and teardown closes the cached databases. The test seeds three
 * members and their roles, then checks the manager list and isManagerOrOwner. It then hands
 * ownership to Alice, which must demote the old owner without adding a member row.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.GroupMember;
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
 * A group's member roles as the server's notices change them: managers added and removed, and a
 * new owner taking over (the old owner becomes a plain member, one owner per group).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberDaoTest {

    /**
     * GROUP holds three members: OWNER is made owner first, and ALICE and BOB both start as
     * managers.
     */
    private static final long GROUP = 100L;
    private static final long OWNER = 1L;
    private static final long ALICE = 2L;
    private static final long BOB = 3L;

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
    public void managersAndOwnerTransferChangeRoles() {
        GroupMemberDao dao = GroupMemberDao.getInstance();
        // The role calls below change these three rows; the final size check expects exactly these
        // three.
        dao.addMembers(GROUP, Arrays.asList(OWNER, ALICE, BOB));
        dao.setManagerRole(GROUP, OWNER);
        dao.addManagers(GROUP, Arrays.asList(ALICE, BOB));
        // With BOB removed, ALICE is the only manager. The owner does not appear in
        // getManagerList, so the list has one entry.
        dao.removeManagers(GROUP, Collections.singletonList(BOB));

        List<GroupMember> managers = dao.getManagerList(GROUP);
        assertEquals(1, managers.size());
        assertEquals(ALICE, managers.get(0).friendId);
        assertTrue(dao.isManagerOrOwner(GROUP, OWNER));
        assertFalse(dao.isManagerOrOwner(GROUP, BOB));

        // Alice becomes the owner: the old owner is demoted and no member row is added.
        dao.setManagerRole(GROUP, ALICE);
        // The test expects identityType 2 for the new owner and 0 for the demoted one.
        assertEquals(2, dao.getMember(GROUP, ALICE).identityType);
        assertEquals(0, dao.getMember(GROUP, OWNER).identityType);
        assertFalse(dao.isManagerOrOwner(GROUP, OWNER));
        assertEquals(3, dao.getMembersByGroup(GROUP).size());
    }
}
