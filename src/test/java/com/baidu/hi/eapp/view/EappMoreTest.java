package com.baidu.hi.eapp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.SearchEappEvent;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The more-apps page lists the apps the app list service offers that this user hasn't got yet.
 */
@RunWith(RobolectricTestRunner.class)
public class EappMoreTest {

    private static EappEntity eapp(long agentId, String name) {
        EappEntity eapp = new EappEntity();
        eapp.setAgentId(agentId);
        eapp.setName(name);
        return eapp;
    }

    @Test
    public void listsOfferedAppsTheUserHasNotGot() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        EappDao.getInstance().saveEapp(eapp(11L, "Mail"));

        EappMoreActivity screen = Robolectric.buildActivity(EappMoreActivity.class).setup().get();
        // The user's apps are read on a worker thread before the list is asked for.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }

        // The app list service's answer.
        List<EappEntity> offered = new ArrayList<>();
        offered.add(eapp(11L, "Mail"));
        offered.add(eapp(12L, "Travel"));
        SearchEappEvent answer = new SearchEappEvent();
        answer.setPage(1);
        answer.setResult(offered);
        answer.setLast(true);
        HiApplication.getInstance().postEvent(answer);
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter listed = ((ListView) screen.findViewById(R.id.eapp_ltv)).getAdapter();
        assertEquals(1, listed.getCount());
        assertEquals("Travel", ((EappEntity) listed.getItem(0)).getName());
    }
}
