/*
 * Robolectric tests that open ShareMultiContactTreeActivity on departments written through
 * fillFromExisting. Every department is written with corp id 1. Setup signs in and then reports no
 * active network, so whatever the tree shows must come from the stored rows. The first test waits
 * by polling the list's adapter while idling the main looper. The second waits on the activity's
 * fields through PeopleScreens.waitFor. Neither test relies on the order of the root's
 * departments: one compares the names as a set, and the other looks up Research's index first.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.eapp.database.DepartmentDatabase;
import com.baidu.hi.eapp.entity.DepartmentEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The corp contact tree of a multi-target share opens at the corp's root department, stored from
 * an earlier sync: the title names it and the list shows its departments. A department's row counts
 * its own staff and those of the departments below it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMultiContactTreeActivityTest {

    @Before
    public void signIn() {
        // Signing in comes before the network is cut, and the network is cut before any activity
        // is built in a test.
        PeopleScreens.signIn();
        // Offline: the tree comes from the store alone.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Every department gets corp id 1, so all of them belong to the same corp.
     */
    private static DepartmentEntity department(long id, long parent, String name, String path) {
        DepartmentEntity department = new DepartmentEntity();
        department.setCorpId(1L);
        department.setDepartmentId(id);
        department.setPid(parent);
        department.setDepartmentName(name);
        department.setPath(path);
        return department;
    }

    private static DepartmentEntity department(long id, long parent, String name, String path, int countEmp) {
        DepartmentEntity department = department(id, parent, name, path);
        department.setCountEmp(countEmp);
        return department;
    }

    @Test
    public void theTreeOpensAtTheRootWithItsDepartments() throws InterruptedException {
        // Stores the root and its two children before the screen is built.
        DepartmentDatabase.getInstance().fillFromExisting(Arrays.asList(
                department(1L, 0L, "Example Corp", "1."),
                department(2L, 1L, "Sales", "1.2."),
                department(3L, 1L, "Research", "1.3.")), true);

        // setup() runs the activity through create, start and resume, which is where the load from
        // the store begins.
        ShareMultiContactTreeActivity screen = Robolectric.buildActivity(ShareMultiContactTreeActivity.class).setup().get();
        TextView title = screen.findViewById(R.id.contact_tree_title);
        ExpandableListView tree = screen.findViewById(R.id.contact_tree_listview);
        // The store is read on a worker thread.
        for (int i = 0; i < 1000 && tree.getExpandableListAdapter().getGroupCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The title names the root department (pid 0), not one of its children.
        assertEquals("Example Corp", title.getText().toString());
        assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
        // A set, because the two departments may come back in either order.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((DepartmentEntity) tree.getExpandableListAdapter().getGroup(i)).getDepartmentName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Sales", "Research")), shown);
    }

    @Test
    public void aDepartmentRowCountsItsOwnStaffAndItsSubDepartments() throws InterruptedException {
        DepartmentDatabase.getInstance().fillFromExisting(Arrays.asList(
                department(1L, 0L, "Example Corp", "1.", 2),
                department(2L, 1L, "Research", "1.2.", 3),
                department(3L, 1L, "Sales", "1.3.", 5),
                department(4L, 2L, "Backend", "1.2.4.", 4)), true);

        final ShareMultiContactTreeActivity screen = Robolectric.buildActivity(ShareMultiContactTreeActivity.class).setup().get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Waits for four staff-map entries (one per department) and the root's two groups.
                return screen.mDeptEmployeeNumberMap.size() == 4 && screen.mGroupDepartmentEntities.size() == 2;
            }
        });
        // The group order is not fixed, so this finds Research's index. If group 0 is not
        // Research, it must be 1, since there are only two groups.
        int research = screen.mGroupDepartmentEntities.get(0).getDepartmentName().equals("Research") ? 0 : 1;
        View row = screen.mContactTreeAdapter.getGroupView(research, false, null, screen.mContactListView);
        assertEquals("Research", ((TextView) row.findViewById(R.id.dept_name)).getText().toString());
        // Research's own 3 plus Backend's 4 gives 7. The root's 2 and Sales' 5 are left out.
        assertEquals("7", ((TextView) row.findViewById(R.id.dept_total_number)).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
