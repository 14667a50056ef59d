/*
 * Opens SystemMsgDetail on a pending request (status 0, ver type 1, display type 2) with the core
 * service bound and no network. It checks the name, body and note texts and the three answer
 * buttons. Clicking agree while offline must only show the net-fail toast and keep the buttons. An
 * empty UIEvent with code 12565 then hides the operation area and shows the rejected status text.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.UIEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A pending friend request names its sender, offers agree, reject and ignore; agreeing with no
 * network sends nothing and says so, and a rejection the logic reports replaces the buttons with
 * the "rejected" status.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgDetailTest {

    @Test
    public void pendingFriendRequestOffersItsAnswersAndShowsTheOutcome() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The network is cleared before the screen is built, so the agree click later finds no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SysMessage request = new SysMessage();
        request.setId(31L);
        request.setVerType(1);
        request.setDisplayType(2);
        request.setStatus(0);
        request.setFromUid(2002L);
        request.setFromName("Li");
        request.setFromAccount("li01");
        request.setMessage("hello, it's Li");
        request.setMsgTime("1797156000000");
        SystemMsgDetail screen = Robolectric.buildActivity(SystemMsgDetail.class,
                new Intent(app, SystemMsgDetail.class).putExtra("message", (android.os.Parcelable) request)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The sender is shown as name then account in angle brackets: "Li" and "li01" give
        // "Li<li01>".
        assertEquals("Li<li01>", ((TextView) screen.findViewById(R.id.sys_msg_username)).getText().toString());
        // The body is that same sender text followed by a string resource.
        assertEquals("Li<li01>" + app.getString(R.string.system_content),
                ((TextView) screen.findViewById(R.id.sys_msg_msgbody)).getText().toString());
        assertEquals("hello, it's Li", ((TextView) screen.findViewById(R.id.request_note)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.agree).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reject).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ignore).getVisibility());

        screen.findViewById(R.id.agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.chat_net_fail), ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so the answer buttons must stay on screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sys_msg_operation).getVisibility());

        // The message carries no request id; the screen applies it to the one request it shows.
        UIEvent.getInstance().sendEmptyMessage(12565);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.sys_msg_operation).getVisibility());
        assertEquals(app.getString(R.string.rejected), ((TextView) screen.findViewById(R.id.status)).getText().toString());
    }
}
