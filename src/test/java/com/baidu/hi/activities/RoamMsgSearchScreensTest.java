/*
 * Sets the active network to none and checks that both server-backed message-history search
 * screens end in the no-network view. setUp binds the core service and clears the network before
 * each test, so each screen starts offline. After start-up the main looper is run on by one second
 * so posted work runs before the checks. assertNoNetwork then checks the error view and the hidden
 * result list.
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

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.NaviBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The message-history searches run on the server: with no network, the messages of one chat
 * that match a query (titled with the chat's name) and the "more messages" list of a global
 * search both end in the no-network state instead of a list.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamMsgSearchScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // With no active network info, the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Given the window's decor view, so the lookups search the whole screen.
     */
    private static void assertNoNetwork(View screen) {
        GifView error = screen.findViewById(R.id.gif_view_no_network);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Being visible is not enough; the error view must also be in its no-network type.
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());
        assertEquals(View.GONE, screen.findViewById(R.id.roam_msg_search_listview).getVisibility());
    }

    @Test
    public void oneChatsMatchesOfflineShowNoNetwork() {
        // All extras are strings, including count, chatid and type.
        Intent intent = new Intent(app, MultiRelatedRoamMsgs.class).putExtra("name", "Project team")
                .putExtra("count", "3").putExtra("chatid", "300").putExtra("query", "budget")
                .putExtra("type", "2");
        MultiRelatedRoamMsgs screen = Robolectric.buildActivity(MultiRelatedRoamMsgs.class, intent).setup().get();
        // The navigation bar's title is the chat name passed in the intent.
        assertEquals("Project team",
                ((NaviBar) screen.findViewById(R.id.navibar_layout)).getTextView().getText().toString());
        // Advances the clock one second and runs tasks due within it, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNoNetwork(screen.getWindow().getDecorView());
        // The related-messages line is hidden too, not only the list.
        assertEquals(View.GONE, screen.findViewById(R.id.related_msg).getVisibility());
    }

    @Test
    public void moreMessagesOfAGlobalSearchOfflineShowNoNetwork() {
        Intent intent = new Intent(app, MoreRoamMsgSearchResult.class).putExtra("query", "budget");
        MoreRoamMsgSearchResult screen = Robolectric.buildActivity(MoreRoamMsgSearchResult.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNoNetwork(screen.getWindow().getDecorView());
    }
}
