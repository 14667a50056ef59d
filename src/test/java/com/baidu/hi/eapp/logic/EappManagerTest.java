package com.baidu.hi.eapp.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The corp state the screens read comes from the signed-in account as the login stores it: a
 * corp id alone gives no enterprise mode, the corp's authentication (AccountManager.setCorpAuthed)
 * turns it on, and only the user's own corp counts as the same corp.
 */
@RunWith(RobolectricTestRunner.class)
public class EappManagerTest {

    private static UserAccount signIn(final long imid, final long corpId) {
        UserAccount user = new UserAccount("staff", "bduss", "stoken");
        user.imid = imid;
        user.setCorpId(corpId);
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(imid);
        return AccountManager.getInstance().getCurrentAccount();
    }

    @Test
    public void corpAuthenticationTurnsEnterpriseModeOnForTheOwnCorpOnly() {
        signIn(1001L, 5L);
        EappManager manager = EappManager.getInstance();
        assertTrue(manager.isEnterprise());
        assertFalse(manager.isEnterpriseMode());
        assertFalse(manager.isSameCorp(5L));

        AccountManager.getInstance().setCorpAuthed(true);
        assertTrue(manager.isEnterpriseMode());
        assertTrue(manager.isSameCorp(5L));
        assertFalse(manager.isSameCorp(6L));
        assertFalse(manager.isSameCorp(0L));
    }
}
