package com.baidu.hi.eapp.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.group.db.GroupAppDao;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;

/**
 * A group app's unread count: a message the server pushes for an app the user doesn't have open
 * counts one more unread for that app in its group; one for the app open on the screen is read
 * at once.
 */
@RunWith(RobolectricTestRunner.class)
public class EappCommandLogicTest {

    /** A packet from the server, handed to the dispatcher as the core hands it on. */
    private static void serverSends(String text) {
        BaseResponse response = BaseResponse.parsePacket(text.getBytes(Charset.forName("UTF-8")));
        NetManager.getInstance().getDispatcher().parseResponse(response, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's push of an app message. */
    private static void serverPushes(long appId, long gid) {
        serverSends("app 1.0 N 0\r\nmethod:msg_push_notify\r\n\r\n<app_msg msg_id=\"1\" app_id=\"" + appId
                + "\" gid=\"" + gid + "\" last_update=\"100\"><data>news</data></app_msg>");
    }

    @After
    public void tearDown() {
        BaseDao.clearAllDbCache();
    }

    @Test
    public void pushedMessagesCountUnreadExceptForTheAppOnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        // The server's answer to app:get_group_app_contacts names the group's apps.
        serverSends("app 1.0 A 1\r\nmethod:get_group_app_contacts\r\n\r\n<group_apps>"
                + "<group_app agent_id=\"77\" gid=\"5\" unread_count=\"0\"/>"
                + "<group_app agent_id=\"1234\" gid=\"5\" unread_count=\"3\"/></group_apps>");

        Intent intent = new Intent(app, HiAppActivity_.class);
        intent.putExtra("hi_app_url", "https://app.hi.example/board/index.html");
        intent.putExtra("hiAppKey", "1234");
        intent.putExtra("title", "Team Board");
        intent.putExtra("type", 0);
        Robolectric.buildActivity(HiAppActivity_.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        serverPushes(77L, 5L);
        serverPushes(77L, 5L);
        assertEquals(2, GroupAppDao.getInstance().findByAgentAndGroup(77, 5L).getUnreadCount());

        serverPushes(1234L, 5L);
        assertEquals(0, GroupAppDao.getInstance().findByAgentAndGroup(1234, 5L).getUnreadCount());
        assertEquals(2, GroupAppDao.getInstance().findByAgentAndGroup(77, 5L).getUnreadCount());
    }
}
