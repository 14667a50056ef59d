package com.baidu.hi.eapp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The all-apps screen lists the stored apps under the stored categories, categories by their
 * order and each category's apps in the order it names them.
 */
@RunWith(RobolectricTestRunner.class)
public class AllEappTest {

    private static final long ME = 1001L;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
    }

    private static void app(long agentId, int classId, String name) {
        EappEntity eapp = new EappEntity();
        eapp.setAgentId(agentId);
        eapp.setClassId(classId);
        eapp.setName(name);
        EappDao.getInstance().saveEapp(eapp);
    }

    private static void category(int classId, String name, int order, Long... agentIds) {
        EappCategoryJsonEntity category = new EappCategoryJsonEntity();
        category.setClassId(classId);
        category.setName(name);
        category.setOrder(order);
        category.setAgentIds(Arrays.asList(agentIds));
        EappCategoryDatabase database = EappCategoryDatabase.getInstance();
        database.insert(database.entityToValues(category));
    }

    private static String nameAt(AllEappActivity screen, int position) {
        Object item = screen.adapter.getItem(position);
        return item instanceof EappCategory ? "[" + ((EappCategory) item).getName() + "]"
                : ((EappEntity) item).getName();
    }

    @Test
    public void listsAppsUnderTheirCategoriesInOrder() throws InterruptedException {
        app(11L, 2, "Mail");
        app(12L, 3, "Travel");
        app(13L, 2, "Wiki");
        category(3, "Life", 2, 12L);
        category(2, "Office", 1, 13L, 11L);

        AllEappActivity screen = Robolectric.buildActivity(AllEappActivity.class).setup().get();
        // The list is read on a worker thread and posted to the main looper.
        for (int i = 0; i < 300 && screen.adapter.getCount() < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(5, screen.adapter.getCount());
        assertEquals("[Office]", nameAt(screen, 0));
        assertEquals("Wiki", nameAt(screen, 1));
        assertEquals("Mail", nameAt(screen, 2));
        assertEquals("[Life]", nameAt(screen, 3));
        assertEquals("Travel", nameAt(screen, 4));
    }
}
