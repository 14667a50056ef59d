/*
 * Drives TaskListActivity's callbacks directly (onDataOverride, onUpdateMoreButton,
 * onExpandFinishedTask, onTaskRemove) and reads the RecyclerView adapter's count and view types to
 * see the rows. The before hook sets a package version name and binds CoreService so the activity
 * can start. Tests that read bound rows measure and lay out the list at 480x800 after each change,
 * because findViewHolderForAdapterPosition only finds holders that are laid out.
 */
package com.baidu.hi.task.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.models.OATask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The task list shows the open tasks with the show-finished button below them, and the button
 * brings the finished tasks in under the open ones.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {

    /** The system hands the program its message core when a screen binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Gradle stamped the version into the package; the launch report reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.5.0";
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * A finish time of 0 is used for open tasks and a nonzero one for finished tasks.
     */
    private static OATask task(long id, long start, long finish) {
        OATask task = new OATask();
        task.taskId = id;
        task.title = "task " + id;
        task.startTime = start;
        task.finishTime = finish;
        return task;
    }

    @Test
    public void openTasksComeWithTheShowFinishedButtonWhichBringsTheFinishedOnesIn() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.task_list);

        List<OATask> open = new ArrayList<>();
        open.add(task(1, 1000, 0));
        open.add(task(2, 2000, 0));
        // true asks for the show-finished button after the tasks.
        activity.onDataOverride(open, true);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // Two tasks and the button, which is the last row.
        assertEquals(3, list.getAdapter().getItemCount());
        // View type 2 is the button row.
        assertEquals(2, list.getAdapter().getItemViewType(2));

        // A second override with the button again does not add a second one.
        activity.onUpdateMoreButton(true);
        assertEquals(3, list.getAdapter().getItemCount());

        // Still false here: only the expand call below brings the finished tasks in.
        assertTrue(!activity.isShowFinished());
        activity.onExpandFinishedTask(Collections.singletonList(task(3, 500, 900)));
        assertEquals(4, list.getAdapter().getItemCount());
        // The count grows by exactly one, and the last row, index 3, has type 1, the finished
        // task.
        assertEquals(1, list.getAdapter().getItemViewType(3));
    }

    @Test
    public void removingATaskTakesItOutWhicheverListHoldsIt() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.task_list);
        activity.onDataOverride(new ArrayList<>(Collections.singletonList(task(1, 1000, 0))), false);
        activity.onExpandFinishedTask(Collections.singletonList(task(7, 500, 900)));

        // Id 7 is only among the finished rows; removal still finds it there and leaves the open
        // task alone.
        activity.onTaskRemove(Collections.singletonList(7L), true);

        assertEquals(1, list.getAdapter().getItemCount());
        // Type 0 is an open task row; the override asked for no button (false), so it is the only
        // row.
        assertEquals(0, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void removingTwoTasksAtOnceLeavesTheOtherRowsShown() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.task_list);
        activity.onDataOverride(new ArrayList<>(Arrays.asList(task(1, 1000, 0), task(2, 2000, 0),
                task(3, 3000, 0), task(4, 4000, 0))), false);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // Two adjacent rows go in one call; the relayout then checks that the rows left keep their
        // titles, task 1 at 0 and task 4 at 1.
        activity.onTaskRemove(Arrays.asList(2L, 3L), true);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("task 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.task_title)).getText().toString());
        assertEquals("task 4", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.task_title)).getText().toString());
    }
}
