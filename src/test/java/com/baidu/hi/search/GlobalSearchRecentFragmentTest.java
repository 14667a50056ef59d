/*
 * Checks the recent-search page against the search history database. The current user is set up as
 * in the other screens, and two hits are written through GlobalSearchDBUtil. The fragment is then
 * attached to a bare FragmentActivity. Its RecyclerView is polled until the adapter holds the
 * expected count, because loading and clearing do not finish within the calling step. The newest
 * row is bound by hand to read its name, and the clear button is clicked to check the switch from
 * list to placeholder.
 */
package com.baidu.hi.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.hi.R;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The global search's recent page shows what the user found lately (a colleague, a group), the
 * newest first; its clear button forgets them and the page falls back to its hint.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchRecentFragmentTest {

    private static final long ME = 4004L;

    /**
     * Builds a history entry: match keywords, match type, an id under the given key (uid for the
     * staff hit, _id for the group) and a display name.
     */
    private static HashMap<String, String> hit(String keywords, String type, String idKey, String id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("match_keywords", keywords);
        map.put("match_TYPE", type);
        map.put(idKey, id);
        map.put("name", name);
        return map;
    }

    /**
     * Alternates advancing the main looper by 50 ms with a 10 ms real sleep, so background work
     * and the UI updates it posts can both progress; after 1000 rounds (about 10 s of sleeping) it
     * gives up silently and leaves the assertion that follows to report the miss.
     */
    private static void idleUntil(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void recentSearchesShowNewestFirstAndClearLeavesTheHint() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("finder", "pw", true);
        me.imid = ME;
        me.account = "finder";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);

        GlobalSearchDBUtil history = GlobalSearchDBUtil.getInstance();
        history.insertOrUpdate(hit("ann", RecentSearchController.STAFF, "uid", "11", "Ann Lee"));
        // The pause gives the group a later time than the staff hit, so the group must be listed
        // first.
        Thread.sleep(5);
        history.insertOrUpdate(hit("dev", RecentSearchController.GROUP, "_id", "22", "Dev team"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalSearchRecentFragment page = new GlobalSearchRecentFragment();
        // commitNow attaches the fragment synchronously, so its views exist right after this line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        RecyclerView list = page.mRecyclerView;
        idleUntil(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        RecentAdapter adapter = (RecentAdapter) list.getAdapter();
        // The holder is created and bound directly on a throwaway parent, so no layout pass is
        // needed to read a row.
        RecentAdapter.RecentHolder newest = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(newest, 0);
        // Position 0 holds the group added last, which confirms newest first.
        assertEquals("Dev team", newest.name.getText().toString());
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.layout_list).getVisibility());

        page.rootView.findViewById(R.id.btn_clear).performClick();
        // Clearing also finishes asynchronously, so the list is polled again until it is empty.
        idleUntil(list, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.layout_placeholder).getVisibility());
        assertEquals(View.GONE, page.rootView.findViewById(R.id.layout_list).getVisibility());
    }
}
