/*
 * Tests the apps tab's contents after a real sign-in, against a LoopbackAppService whose ids and
 * get answers each test sets. The tests wait until the grid has laid out enough children, then
 * read names from rows by child index. They check that a tap starts an activity with the app's
 * URL. They also check that an empty ids answer clears the stored apps and leaves the grid without
 * rows.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The apps tab (the third) shows the apps centre: the apps the app service lists after the
 * sign-in, under their category's header, each opening when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    private LoopbackAppService service;

    @After
    public void tearDown() {
        if (service != null) {
            service.close();
        }
        PeopleScreens.signOut();
    }

    @Test
    public void showsTheServicesAppsUnderTheirHeaderAndOpensTheOneTapped() throws Exception {
        service = new LoopbackAppService().listsTwoUsualApps();
        MainActivity main = PeopleScreens.signInThroughLogin();
        final RecyclerView grid = PeopleScreens.openAppsTab(main);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return grid.getChildCount() >= 3;
            }
        });
        assertEquals("Usual apps", PeopleScreens.textOf(grid, 0, R.id.title_name));
        assertEquals("Mail", PeopleScreens.textOf(grid, 1, R.id.eapp_name));
        assertEquals("Travel", PeopleScreens.textOf(grid, 2, R.id.eapp_name));

        // Sign-in started activities of its own; clearing them makes the next read give the tap's
        // intent.
        shadowOf(main).clearNextStartedActivities();
        grid.getChildAt(2).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Child 2 is Travel, so its frame URL must arrive as the hi_app_url extra.
        assertEquals("https://travel.example/", opened.getStringExtra("hi_app_url"));
        assertFalse(main.isFinishing());
    }

    /** A service that lists apps without classes: the tab lists them flat, in their order. */
    @Test
    public void appsWithoutClassesAreListedFlatInTheirOrder() throws Exception {
        service = new LoopbackAppService();
        // The ids answer comes first, then the get answer with the details. Mail has order 2 and
        // Travel order 1, so the tab must list Travel first, and without classes there is no
        // header row.
        service.answer("/eapp/v3/app/ids", "{\"code\":200,\"md5\":\"m3\",\"apps\":[{\"agent_id\":71,\"lm\":1},"
                + "{\"agent_id\":72,\"lm\":1}]}");
        service.answer("/eapp/v3/app/get", "{\"code\":200,\"apps\":["
                + "{\"agent_id\":71,\"name\":\"Mail\",\"type\":2,\"order\":2,\"lm\":1,\"frame_type\":1,"
                + "\"frame_url\":\"https://mail.example/\"},"
                + "{\"agent_id\":72,\"name\":\"Travel\",\"type\":2,\"order\":1,\"lm\":1,\"frame_type\":1,"
                + "\"frame_url\":\"https://travel.example/\"}]}");
        MainActivity main = PeopleScreens.signInThroughLogin();
        final RecyclerView grid = PeopleScreens.openAppsTab(main);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Two children are enough, since no header row is expected.
                return grid.getChildCount() >= 2;
            }
        });
        assertEquals("Travel", PeopleScreens.textOf(grid, 0, R.id.eapp_name));
        assertEquals("Mail", PeopleScreens.textOf(grid, 1, R.id.eapp_name));
        assertFalse(main.isFinishing());
    }

    /**
     * The service answers that the user has no apps (no classes either): the app stored from an
     * earlier list is dropped and the tab, read again, shows nothing; no screen closes.
     */
    @Test
    public void aServiceThatListsNoAppsLeavesTheTabEmpty() throws Exception {
        service = new LoopbackAppService();
        MainActivity main = PeopleScreens.signInThroughLogin();
        // Stored before the ids answer is set, so the empty answer has an earlier app to drop.
        EappEntity stored = new EappEntity();
        stored.setAgentId(61L);
        stored.setName("Old");
        EappDao.getInstance().saveEapp(stored);
        service.answer("/eapp/v3/app/ids", "{\"code\":200,\"md5\":\"m2\",\"apps\":[]}");
        final RecyclerView grid = PeopleScreens.openAppsTab(main);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return EappDao.getInstance().getAllEapps().isEmpty();
            }
        });
        // The tab reads the store again on a worker and lays out what it read.
        final int[] rounds = {0};
        // The array lets the anonymous check count its calls. It reports done on the eleventh
        // call, so this only waits out that many polling rounds for the reread to finish.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return ++rounds[0] > 10;
            }
        });
        assertEquals(0, grid.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.suggested_eapp_list).getVisibility());
        assertFalse(main.isFinishing());
    }
}
