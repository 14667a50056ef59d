package com.baidu.hi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * The main screen, as the splash and the login screen open it (a plain intent): tapping a tab at
 * the bottom shows that tab's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tappingATabShowsItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = screen.get();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof ConversationFragment);

        main.findViewById(R.id.tab2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof ContactFragment);

        main.findViewById(R.id.tab4).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof MeFragment);
        screen.pause().stop().destroy();
    }

    /** The apps tab lists the apps the user has, by name, in their order, and opens the one tapped. */
    @Test
    public void appsTabListsTheUsersAppsAndTappingOneOpensIt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        EappDao.getInstance().saveEapp(eapp(11L, "Mail", 2));
        EappEntity travel = eapp(12L, "Travel", 1);
        travel.setAppType(1);
        travel.setUrl("https://travel.example/index.html");
        EappDao.getInstance().saveEapp(travel);

        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = screen.get();
        idle();
        main.findViewById(R.id.tab3).performClick();
        ListView list = (ListView) main.findViewById(R.id.eapp_list);
        // The apps are read on a worker thread and posted to the main looper.
        for (int i = 0; i < 1000 && list.getAdapter().getCount() < 2; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(2, ((ViewPager) main.findViewById(R.id.tab_pager)).getCurrentItem());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Travel", list.getAdapter().getItem(0));
        assertEquals("Mail", list.getAdapter().getItem(1));

        // Tapping a web app opens it in the program's web app screen at its address, under its name.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HiAppActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://travel.example/index.html", opened.getStringExtra("hi_app_url"));
        assertEquals("12", opened.getStringExtra("hiAppKey"));
        assertEquals("Travel", opened.getStringExtra("title"));
        screen.pause().stop().destroy();
        BaseDao.clearAllDbCache();
    }

    private static EappEntity eapp(long agentId, String name, long order) {
        EappEntity eapp = new EappEntity();
        eapp.setAgentId(agentId);
        eapp.setName(name);
        eapp.setOrder(order);
        return eapp;
    }

    /** The page the pager shows: the one fragment it marks visible to the user. */
    private static Fragment shown(ViewPager pager) {
        Fragment shown = null;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (f.getUserVisibleHint() && f.isAdded()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }
}
