/*
 * Opens the "more results" screens of a global search. Offline, the staff category and the
 * "meetings" server search both show the chat_net_fail toast and the no-network view. With a
 * loopback service answering the group search, tapping the group's row opens its chat. With no
 * category, the no-result text names the query. setUp binds the core service. open builds the
 * screen for query "zhang" and runs the main looper.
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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.GifView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "More results" of one category of a global search: the staff directory and the server-side
 * searches need the network and say so when there is none; a search with no category to look in
 * ends in the no-result text naming the query.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMoreResultsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * A null category leaves KEY_TYPE_DATA out of the intent, which is the case of the last test.
     */
    private MoreOtherSearchResultActivity open(String category) {
        Intent intent = new Intent(app, MoreOtherSearchResultActivity.class).putExtra("query", "zhang");
        if (category != null) {
            intent.putExtra(MoreOtherSearchResultActivity.KEY_TYPE_DATA, category);
        }
        MoreOtherSearchResultActivity screen = Robolectric.buildActivity(MoreOtherSearchResultActivity.class, intent).setup().get();
        // Runs the tasks posted during start-up, so the screen has reached its final state before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void staffSearchOfflineShowsTheNoNetworkState() {
        // The network is cleared before the screen opens, so its first check already sees no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoreOtherSearchResultActivity screen = open("staffs");
        // Only the newest toast is checked.
        assertEquals(app.getString(R.string.chat_net_fail), ShadowToast.getTextOfLatestToast());
        GifView error = screen.findViewById(R.id.gif_view_no_network);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());
        // The result list is hidden while the error shows.
        assertEquals(View.GONE, screen.findViewById(R.id.roam_msg_search_listview).getVisibility());
    }

    @Test
    public void serverSearchOfflineShowsTheNoNetworkState() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, MoreHttpSearchResultActivity.class).putExtra("query", "zhang")
                .putExtra(MoreHttpSearchResultActivity.LOAD_MORE_TYPE, "meetings");
        MoreHttpSearchResultActivity screen = Robolectric.buildActivity(MoreHttpSearchResultActivity.class, intent).setup().get();
        // The same looper run as in open, for this other screen class.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.chat_net_fail), ShadowToast.getTextOfLatestToast());
        GifView error = screen.findViewById(R.id.gif_view_no_network);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());
        assertEquals(View.GONE, screen.findViewById(R.id.roam_msg_search_listview).getVisibility());
    }

    @Test
    public void moreGroupsFromTheServerOpenTheGroupsChat() throws Exception {
        LoopbackAppService service = new LoopbackAppService();
        try {
            // The canned answer for /search/group: code 0 and one item, group 3001, with a total
            // of 1.
            service.answer("/search/group", "{\"code\":0,\"query\":\"zhang\",\"data\":{\"items\":"
                    + "[{\"gid\":3001,\"name\":\"Zhang fans\"}],\"total\":1}}");
            Intent intent = new Intent(app, MoreHttpSearchResultActivity.class).putExtra("query", "zhang")
                    .putExtra(MoreHttpSearchResultActivity.LOAD_MORE_TYPE, "search_groups");
            final MoreHttpSearchResultActivity screen = Robolectric.buildActivity(MoreHttpSearchResultActivity.class, intent).setup().get();
            // The answer arrives asynchronously; a non-null adapter means the results are in.
            PeopleScreens.waitFor(new PeopleScreens.Check() {
                @Override
                public boolean done() {
                    return screen.adapter != null;
                }
            });
            // The clicked row's view is built from the adapter, so the tap does not depend on rows
            // being laid out.
            ListView list = screen.findViewById(R.id.roam_msg_search_listview);
            // The group's row follows the groups header.
            list.performItemClick(screen.adapter.getView(1, null, list), 1, 1);
            Intent chat = shadowOf(screen).getNextStartedActivity();
            assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
            // The group's gid becomes chatUserImid.
            assertEquals(3001L, chat.getLongExtra("chatUserImid", 0));
            // Type 2 for a group, where a friend's row in RecentListTest gives 1.
            assertEquals(2, chat.getIntExtra("chat_intent_type", 0));
        } finally {
            service.close();
        }
    }

    @Test
    public void noCategoryEndsInTheNoResultText() {
        MoreOtherSearchResultActivity screen = open(null);
        TextView none = screen.findViewById(R.id.no_msg_record);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The no-result string is formatted with the query.
        assertEquals(app.getString(R.string.roam_msg_search_no_related_msg, "zhang"), none.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.roam_msg_search_listview).getVisibility());
    }
}
