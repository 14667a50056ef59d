/*
 * Tests the apps tab's manage mode against a LoopbackAppService that lists two usual apps, Mail
 * then Travel, after a real sign-in. Helpers open the tab, wait for both apps, tap the header's
 * manage link and drive the grid with synthetic touch events whose shared down time lives in a
 * field. reorder also drags Travel before Mail, taps ok and waits until the tab replaces its data
 * list. Assertions read the requests the service received as path plus body, the app names of the
 * laid-out rows, and whether the bottom navigation is hidden, which marks manage mode.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.eapp.adapter.EappCenterAdapter;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.widget.NaviBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The apps tab's manage mode: the header's manage link, a drag of an app before another and the
 * bar's "ok" send the new order of the usual apps to the service; the tab shows the order the
 * service took, or the old one when it refused. An app's delete mark takes it off the usual apps
 * (the service hears the new usual set); cancel ends the mode with the list as it was. A long
 * press on an app enters the mode too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsManageTest {

    /**
     * Each test sets this, and tearDown closes it; it stays null if a test fails before creating
     * it.
     */
    private LoopbackAppService service;
    /**
     * Set on ACTION_DOWN and reused by every later event of the same gesture, so all its events
     * report the same start time, as a real touch stream does.
     */
    private long downTime;

    @After
    public void tearDown() {
        if (service != null) {
            service.close();
        }
        PeopleScreens.signOut();
    }

    @Test
    public void dragsTravelBeforeMailAndTheServiceKeepsTheNewOrder() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        service.answer("/eapp/v3/app/usual/set", "{\"code\":200}");
        MainActivity main = PeopleScreens.signInThroughLogin();
        RecyclerView grid = reorder(main);

        // The service gets exactly one usual-set call, carrying the dragged order. The tab then
        // keeps Travel first because the service answered 200.
        assertEquals(Arrays.asList("/eapp/v3/app/usual/set {\"agent_ids\":[12,11]}"), requestsTo("/eapp/v3/app/usual/set"));
        assertEquals(Arrays.asList("Travel", "Mail"), appNames(grid));
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRefusedOrderShowsTheOldOneAgain() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        service.answer("/eapp/v3/app/usual/set", "{\"code\":500}");
        MainActivity main = PeopleScreens.signInThroughLogin();
        RecyclerView grid = reorder(main);

        assertEquals(Arrays.asList("/eapp/v3/app/usual/set {\"agent_ids\":[12,11]}"), requestsTo("/eapp/v3/app/usual/set"));
        // The service answered 500, so the tab shows the order it had before the drag.
        assertEquals(Arrays.asList("Mail", "Travel"), appNames(grid));
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void manageModeLastsWhileTheUserTakesTimeAndTheServiceIsNotAskedAgain() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        MainActivity main = PeopleScreens.signInThroughLogin();
        manageTheApps(main);
        int asked = requestsTo("/eapp/v3/app/ids").size();
        for (int i = 0; i < 50; i++) { // five seconds
            // idleFor moves the looper clock on by 100 ms while the sleep gives background work
            // real time, so any timer that would refresh the list or end the mode gets its chance.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }

        // No further /eapp/v3/app/ids request arrived during the wait, and the navigation is still
        // hidden, so the mode is still on.
        assertEquals(asked, requestsTo("/eapp/v3/app/ids").size());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theDeleteMarkTakesTheAppOffTheTab() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        service.answer("/eapp/v3/app/usual/set", "{\"code\":200}");
        MainActivity main = PeopleScreens.signInThroughLogin();
        final RecyclerView grid = manageTheApps(main);

        // Child 0 is the header, so child 1 is Mail; its delete mark must remove it at once,
        // before the service answers.
        grid.getChildAt(1).findViewById(R.id.entity_delete_view).performClick();
        PeopleScreens.idle();
        assertEquals(Arrays.asList("Travel"), appNames(grid));

        // The service hears the new usual set, and the list read again after its answer keeps Travel alone.
        final List<?> shown = ((EappCenterAdapter<?>) grid.getAdapter()).getDataList();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The data list is compared by identity: a new list object means the tab read the
                // apps again after the service's answer, and Travel must still be alone in it.
                return service.requests().contains("/eapp/v3/app/usual/set {\"agent_ids\":[12]}")
                        && ((EappCenterAdapter<?>) grid.getAdapter()).getDataList() != shown
                        && appNames(grid).equals(Arrays.asList("Travel"));
            }
        });
        assertEquals("Usual apps", PeopleScreens.textOf(grid, 0, R.id.title_name));
        assertEquals(Arrays.asList("Travel"), appNames(grid));
        assertFalse(main.isFinishing());
    }

    @Test
    public void cancelEndsManageModeWithTheListAsBefore() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        MainActivity main = PeopleScreens.signInThroughLogin();
        RecyclerView grid = manageTheApps(main);
        NaviBar naviBar = (NaviBar) main.findViewById(R.id.navibar_layout);
        TextView cancel = (TextView) naviBar.findViewById(R.id.tips_main_apps_left);
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());

        cancel.performClick();
        PeopleScreens.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());
        assertEquals("Tab app", naviBar.getTextView().getText().toString());
        assertEquals(Arrays.asList("Mail", "Travel"), appNames(grid));
        // Mail's delete mark is hidden again once the mode ends.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.entity_delete_view).getVisibility());
        assertFalse(main.isFinishing());
    }

    /** Held on an app, the tab enters manage mode too: delete marks on the apps, the tab bar hidden. */
    @Test
    public void aLongPressOnAnAppStartsManagingTheApps() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        MainActivity main = PeopleScreens.signInThroughLogin();
        final RecyclerView grid = PeopleScreens.openAppsTab(main);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Three children means the header and the two apps.
                return grid.getChildCount() >= 3;
            }
        });
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.entity_delete_view).getVisibility());

        View mail = grid.getChildAt(1);
        float x = mail.getLeft() + mail.getWidth() / 2f;
        float y = mail.getTop() + mail.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // A hold of one second is longer than the long-press timeout, so the grid treats it as a
        // long press rather than a tap.
        SystemClock.sleep(1000); // held
        PeopleScreens.idle();
        touch(grid, MotionEvent.ACTION_UP, x, y);

        assertEquals("Mail", PeopleScreens.textOf(grid, 1, R.id.eapp_name));
        // Both apps, not only the pressed one, show delete marks.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.entity_delete_view).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.entity_delete_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        assertFalse(main.isFinishing());
    }

    /** Opens the apps tab once it lists both apps, and taps its header's manage link. */
    private static RecyclerView manageTheApps(MainActivity main) throws InterruptedException {
        final RecyclerView grid = PeopleScreens.openAppsTab(main);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Waits on names rather than on child count, since appNames counts only rows that
                // have an app name.
                return appNames(grid).size() == 2;
            }
        });
        grid.getChildAt(0).findViewById(R.id.title_edit).performClick();
        PeopleScreens.idle();
        return grid;
    }

    /**
     * Opens the apps tab, taps "manage", drags Travel (the second app) left over Mail and taps
     * the bar's "ok"; waits for the service's answer to reach the tab.
     */
    private RecyclerView reorder(MainActivity main) throws InterruptedException {
        final RecyclerView grid = manageTheApps(main);
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());

        // Position 0 is the header, 1 is Mail and 2 is Travel.
        View travel = grid.getLayoutManager().findViewByPosition(2);
        float x = travel.getLeft() + travel.getWidth() / 2f;
        float y = travel.getTop() + travel.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        SystemClock.sleep(1000); // held: the long press picks the app up
        PeopleScreens.idle();
        // Four moves of a third of the app's width each carry it 4/3 of a width left. For a 90 px
        // wide app that is 30, 60, 90, then 120 px, past the middle of an equally wide Mail to its
        // left, so Mail takes Travel's place.
        for (int step = 1; step <= 4; step++) {
            touch(grid, MotionEvent.ACTION_MOVE, x - step * travel.getWidth() / 3f, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x - 4 * travel.getWidth() / 3f, y);
        SystemClock.sleep(1000); // the dropped app settles
        PeopleScreens.idle();
        // The drag alone reorders the grid; the service is asked only after ok.
        assertEquals(Arrays.asList("Travel", "Mail"), appNames(grid));

        ViewGroup right = (ViewGroup) main.findViewById(R.id.navibar_layout).findViewById(R.id.title_bar_right);
        // The ok label is the first child of the second child of the bar's right part; the
        // assertion checks that it really reads ok.
        TextView ok = (TextView) ((ViewGroup) right.getChildAt(1)).getChildAt(0);
        assertEquals(main.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
        // First wait until the usual-set request has been sent. Then snapshot the data list and
        // wait until a different list object replaces it, which shows the answer has reached the
        // tab.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !requestsTo("/eapp/v3/app/usual/set").isEmpty();
            }
        });
        final List<?> shown = ((EappCenterAdapter<?>) grid.getAdapter()).getDataList();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return ((EappCenterAdapter<?>) grid.getAdapter()).getDataList() != shown;
            }
        });
        return grid;
    }

    private void touch(RecyclerView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // The meta state is 0. Each event is recycled after dispatch, and the looper is idled so
        // the grid's reaction runs before the next event.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        PeopleScreens.idle();
    }

    /** The names of the apps the grid shows, in its order. */
    private static List<String> appNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = grid.getLayoutManager().findViewByPosition(i);
            View name = row == null ? null : row.findViewById(R.id.eapp_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /** The requests so far on this path, as "path body". */
    private List<String> requestsTo(String path) {
        List<String> sent = new ArrayList<>();
        for (String request : service.requests()) {
            if (request.startsWith(path + " ")) {
                sent.add(request);
            }
        }
        return sent;
    }
}
