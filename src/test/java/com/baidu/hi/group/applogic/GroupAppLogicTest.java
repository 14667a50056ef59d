package com.baidu.hi.group.applogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.db.GroupAppDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Group apps are loaded from the signed-in user's storage: only enabled ones go into the cache,
 * and leaving a group drops its apps from the cache and the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAppLogicTest {

    private static GroupApp app(long gid, int agentId, int status) {
        GroupApp app = new GroupApp();
        app.setGid(gid);
        app.setAgent_id(agentId);
        app.setStatus(status);
        app.setDomain("[\"a.example\"]");
        return app;
    }

    @Test
    public void loadsEnabledAppsAndDropsALeftGroupsApps() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        GroupAppDao.getInstance().saveApp(app(5L, 11, 1));
        GroupAppDao.getInstance().saveApp(app(5L, 12, 0));
        GroupAppDao.getInstance().saveApp(app(6L, 13, 1));

        GroupAppLogic logic = GroupAppLogic.getInstance();
        logic.refreshCachedApps(false);
        assertNotNull(logic.getCachedApp(5L, 11));
        assertEquals("a.example", logic.getCachedApp(5L, 11).getDomain());
        assertNull(logic.getCachedApp(5L, 12));
        assertNotNull(logic.getCachedApp(6L, 13));

        logic.removeGroup(5L);
        assertNull(logic.getCachedApp(5L, 11));
        assertEquals(0, GroupAppDao.getInstance().listByGroupId(5L).size());
        assertEquals(1, GroupAppDao.getInstance().listByGroupId(6L).size());
    }
}
