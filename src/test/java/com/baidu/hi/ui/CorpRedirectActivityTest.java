/*
 * Checks that the corporate redirect screen shows the company name stored for the signed-in user's
 * current company id. Setup runs in a fixed order before the screen is built, because the screen
 * reads the name while it is being set up. First the core service is bound, then a user is stored
 * and logged in, then one company row is written and the account manager is pointed at its id.
 */
package com.baidu.hi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.eapp.database.CorpDatabase;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A manager's management entry names the signed-in user's own company, as stored in the user's
 * company table.
 */
@RunWith(RobolectricTestRunner.class)
public class CorpRedirectActivityTest {

    private static final long ME = 1001L;

    @Test
    public void showsTheNameOfTheUsersCompany() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not bind services by itself, so the binder from a created CoreService
        // is registered here. Any bindService call for that component then receives it.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The user is inserted and then marked logged in by the same imid, so both calls refer to
        // ME.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);

        CorpEntity corp = new CorpEntity();
        corp.setCorpId(77L);
        corp.setCorpName("Acme Works");
        // The same id 77 goes into the company table and into the account manager, so a lookup by
        // the current company id finds this row.
        CorpDatabase.getInstance().insertEntity(corp);
        AccountManager.getInstance().setCorpId(77L);

        // setup() takes the activity through create, start and resume, so the name view is already
        // filled when findViewById runs.
        CorpRedirectActivity screen = Robolectric.buildActivity(CorpRedirectActivity.class).setup().get();
        assertEquals("Acme Works", ((TextView) screen.findViewById(R.id.corp_redirect_name)).getText().toString());
    }
}
