/*
 * Robolectric tests that fill DepartmentDatabase with a small tree of departments and then open
 * ContactTreeActivity against it. Each department's path lists its ancestors' ids and then its
 * own, each followed by a dot, so "1.2.4." is Backend under Research under Acme. The activity
 * loads the store off the main thread. Each test therefore polls through PeopleScreens.waitFor on
 * the activity's own fields before asserting the title, the shown groups or a drawn row. Every
 * test runs between PeopleScreens.signIn and signOut.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree opens on the corp's root department (id 1) with its sub-departments, and
 * a tap on a sub-department opens that one with its own sub-departments. A department's row counts
 * its own staff and those of the departments below it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTreeActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Builds a department with no staff count set; only the count test needs one.
     */
    private static DepartmentEntity dept(long id, long pid, String name, String path) {
        DepartmentEntity dept = new DepartmentEntity();
        dept.setDepartmentId(id);
        dept.setPid(pid);
        dept.setDepartmentName(name);
        dept.setPath(path);
        return dept;
    }

    /**
     * Same as the four-argument builder, plus the department's own staff count, which the row
     * total adds up.
     */
    private static DepartmentEntity dept(long id, long pid, String name, String path, int countEmp) {
        DepartmentEntity dept = dept(id, pid, name, path);
        dept.setCountEmp(countEmp);
        return dept;
    }

    /**
     * Joins the names in list order with a ';' after each one, so the order is checked too:
     * [Research, Sales] gives "Research;Sales;", and an empty list gives "".
     */
    private static String names(List<DepartmentEntity> depts) {
        StringBuilder names = new StringBuilder();
        for (DepartmentEntity dept : depts) {
            names.append(dept.getDepartmentName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void opensOnTheRootAndATapOpensASubDepartment() throws InterruptedException {
        List<DepartmentEntity> tree = new ArrayList<>();
        tree.add(dept(1L, 0L, "Acme", "1."));
        tree.add(dept(2L, 1L, "Research", "1.2."));
        tree.add(dept(3L, 1L, "Sales", "1.3."));
        tree.add(dept(4L, 2L, "Backend", "1.2.4."));
        // The tree is stored before the activity is built, so its first load sees these four rows.
        DepartmentDatabase.getInstance().replaceAll(tree);

        final ContactTreeActivity screen = Robolectric.buildActivity(ContactTreeActivity.class).setup().get();
        // The tree is read on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Acme (id 1) has two direct children, Research and Sales. Backend has pid 2, so
                // it is not in the root's list.
                return screen.mGroupDepartmentEntities.size() == 2;
            }
        });
        assertEquals("Acme", screen.contactTreeTitle.getText().toString());
        assertEquals("Research;Sales;", names(screen.mGroupDepartmentEntities));

        // Position 0 is Research, the first group shown. The View is a throwaway, because only the
        // position matters to the click.
        screen.mContactListView.performItemClick(new View(screen), 0, 0);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Research has a single child, Backend, so the list shrinking to one marks the end
                // of the new load.
                return screen.mGroupDepartmentEntities.size() == 1;
            }
        });
        assertEquals("Research", screen.contactTreeTitle.getText().toString());
        assertEquals("Backend;", names(screen.mGroupDepartmentEntities));
    }

    @Test
    public void aDepartmentRowCountsItsOwnStaffAndItsSubDepartments() throws InterruptedException {
        List<DepartmentEntity> tree = new ArrayList<>();
        tree.add(dept(1L, 0L, "Acme", "1.", 2));
        tree.add(dept(2L, 1L, "Research", "1.2.", 3));
        tree.add(dept(3L, 1L, "Sales", "1.3.", 5));
        tree.add(dept(4L, 2L, "Backend", "1.2.4.", 4));
        DepartmentDatabase.getInstance().replaceAll(tree);

        final ContactTreeActivity screen = Robolectric.buildActivity(ContactTreeActivity.class).setup().get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Both the per-department staff map (one entry for each of the four departments)
                // and the two root groups must be loaded before a row's total can be read.
                return screen.mDeptEmployeeNumberMap.size() == 4 && screen.mGroupDepartmentEntities.size() == 2;
            }
        });
        // A null convertView makes the adapter inflate a fresh row for group 0, Research.
        View research = screen.mContactTreeAdapter.getGroupView(0, false, null, screen.mContactListView);
        assertEquals("Research", ((TextView) research.findViewById(R.id.dept_name)).getText().toString());
        // Research's own 3 plus Backend's 4 gives 7. Acme's 2 and its sibling Sales' 5 are not
        // counted.
        assertEquals("7", ((TextView) research.findViewById(R.id.dept_total_number)).getText().toString());
        // Drawing the row with these counts must not close the screen.
        assertFalse(screen.isFinishing());
    }
}
