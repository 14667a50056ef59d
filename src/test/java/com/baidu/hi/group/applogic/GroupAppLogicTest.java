package com.baidu.hi.group.applogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.db.GroupAppDao;
import com.baidu.hi.net2.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Group apps come from the server's answer to app:get_group_app_contacts and are kept in the
 * signed-in user's storage: at sign-in they are loaded into the cache, and leaving a group drops
 * its apps from the cache and the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAppLogicTest {

    /** The server's answer naming the user's group apps, handed to the dispatcher as the core hands it on. */
    private static void serverSendsGroupApps(String apps) {
        String text = "app 1.0 A 1\r\nmethod:get_group_app_contacts\r\nlast_query_time:100\r\n\r\n<group_apps>"
                + apps + "</group_apps>";
        BaseResponse response = BaseResponse.parsePacket(text.getBytes(Charset.forName("UTF-8")));
        NetManager.getInstance().getDispatcher().parseResponse(response, null);
    }

    @Test
    public void storesTheServersAppsLoadsThemAndDropsALeftGroupsApps() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        serverSendsGroupApps("<group_app agent_id=\"11\" gid=\"5\" unread_count=\"2\"/>"
                + "<group_app agent_id=\"13\" gid=\"6\"/>");

        GroupAppLogic logic = GroupAppLogic.getInstance();
        // The next sign-in starts with an empty cache and loads it from storage.
        logic.clearCache();
        logic.refreshCachedApps(false);
        assertNotNull(logic.getCachedApp(5L, 11));
        assertEquals(2, logic.getCachedApp(5L, 11).getUnreadCount());
        assertNotNull(logic.getCachedApp(6L, 13));
        assertNull(logic.getCachedApp(5L, 12));

        logic.removeGroup(5L);
        assertNull(logic.getCachedApp(5L, 11));
        assertEquals(0, GroupAppDao.getInstance().listByGroupId(5L).size());
        assertEquals(1, GroupAppDao.getInstance().listByGroupId(6L).size());
    }

    /**
     * A message handed to a stored group app, after the next sign-in, opens the page of the app's
     * extension for messages.
     */
    @Test
    public void aStoredAppsMessageExtensionOpensItsPage() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        GroupApp vote = new GroupApp();
        vote.setAgent_id(11);
        vote.setExtensionString("[{\"ext_point\":\"dialog_msg\",\"ext_args\":{\"order\":0,"
                + "\"action_url\":\"https://vote.example/pick\"}}]");
        GroupAppDao.getInstance().replaceAll(Collections.singletonList(vote), 5L);

        GroupAppLogic logic = GroupAppLogic.getInstance();
        logic.clearCache();
        logic.refreshCachedApps(false);
        Application app = RuntimeEnvironment.getApplication();
        logic.openGroupAppWithMessages(app, logic.getCachedApp(5L, 11), new ChatMessage2[0], "dialog_msg", 0);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://vote.example/pick", opened.getStringExtra("hi_app_url"));
    }
}
