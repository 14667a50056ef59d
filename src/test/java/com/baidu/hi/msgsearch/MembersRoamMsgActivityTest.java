/*
 * Builds the member-history screen with an in-process core service, no active network, a signed-in
 * user and the member stored as a friend. It then waits for the error view to appear and checks
 * the title hint and the no-network state. Last, it checks that tapping the hint opens chat search
 * with the chat's extras and the member's name.
 */
package com.baidu.hi.msgsearch;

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
import com.baidu.hi.activities.ChatSearchActivity;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * One group member's messages: the screen is titled with the member's name, fetches the history
 * from the server (with no network it shows the no-network state) and searches within the
 * member's messages from its search row.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersRoamMsgActivityTest {

    @Test
    public void membersHistoryIsTitledWithTheMemberAndSearchable() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The core's binder is registered for bindService, so the screen's binding to the core
        // gets this in-process service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // With no active network info, the screen's fetch takes the no-network branch, which is
        // the state checked below.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        Contact member = new Contact(2002L);
        member.nickName = "Li Lei";
        FriendsDBUtil.getInstance().insertFriend(member);

        // The member id, chat id and chat type are all passed as strings, and the search intent
        // later carries the same strings back.
        Intent intent = new Intent(app, MembersRoamMsgActivity.class).putExtra("chatUserImid", "2002")
                .putExtra("chat_intent_chatId", "300").putExtra("chat_intent_type", "2");
        MembersRoamMsgActivity screen = Robolectric.buildActivity(MembersRoamMsgActivity.class, intent).setup().get();
        // The member is read on a worker thread before the fetch starts.
        GifView error = screen.findViewById(R.id.gif_view);
        // Up to 1000 rounds of idling the main looper for 50 ms plus a 10 ms real sleep give the
        // worker thread time to finish and post back. The loop stops as soon as the error view is
        // visible, and the assertions below fail if it never is.
        for (int i = 0; i < 1000 && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The expected hint is the formatted string resource filled with the nickname stored in
        // the friends database.
        assertEquals(app.getString(R.string.group_msg_members_roam_msg_hint, "Li Lei"),
                ((TextView) screen.findViewById(R.id.global_search_hint)).getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());

        screen.findViewById(R.id.global_search_hint).performClick();
        // getNextStartedActivity returns the intent the click started without running the search
        // screen.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2002", search.getStringExtra("chatUserImid"));
        assertEquals("300", search.getStringExtra("chat_intent_chatId"));
        assertEquals("Li Lei", search.getStringExtra("name"));
    }
}
