/*
 * Opens TaskDetailActivity through its own buildIntent with an OATask, then checks what the screen
 * shows and how back behaves. The before hook stores user 42 as logged in and binds CoreService,
 * so every test runs as that user. openTask() builds a task with a title and a memo, and the
 * overload takes any task. One test presses back twice, first with a blank title and then with an
 * edited one, and checks the toast, isFinishing and the mChangeable flag.
 */
package com.baidu.hi.task.views.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.task.models.OATask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A to-do's detail screen: it shows the task it was opened with; leaving it with a blank title
 * keeps it open with a hint, and leaving it with an edited title saves the edit as a change.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    /** A user is signed in, and the system hands the program its message core. */
    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    private static TaskDetailActivity openTask() {
        OATask task = new OATask();
        task.title = "Write the report";
        task.description = "Before Friday";
        return openTask(task);
    }

    private static TaskDetailActivity openTask(OATask task) {
        Intent intent = TaskDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), task);
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theScreenShowsTheTaskItWasOpenedWith() {
        TaskDetailActivity activity = openTask();

        assertEquals("Write the report", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());
        assertEquals("Before Friday", ((EditText) activity.findViewById(R.id.et_memo)).getText().toString());
    }

    @Test
    public void leavingWithABlankTitleStaysAndWithAnEditedTitleSavesTheChange() {
        TaskDetailActivity activity = openTask();
        EditText title = (EditText) activity.findViewById(R.id.et_title);

        // Three spaces count as blank, so a whitespace-only title is refused like an empty one.
        title.setText("   ");
        activity.onBackPressed();
        // Idling the main looper lets posted work, the toast included, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_title_hint), ShadowToast.getTextOfLatestToast());

        title.setText("Write the long report");
        activity.onBackPressed();
        // No idling is needed here: isFinishing is already true once onBackPressed returns.
        assertTrue(activity.isFinishing());
        // The edit is held as a change to send (this task is not stored, so nothing goes out).
        assertTrue(activity.mChangeable.isChanged());
    }

    @Test
    public void aParticipantWithoutABaiduIdIsCountedBesideTheCreator() {
        // Participant 43 is stored as a friend first; the task itself carries only the imid.
        PeopleScreens.storeFriend(43L, "Zhang");
        OATask task = new OATask();
        task.title = "Write the report";
        // creatorAccount matches the signed-in user's account, tester, so the creator is that
        // user.
        task.creatorAccount = "tester";
        ContactsSelectSort participant = new ContactsSelectSort();
        participant.setImid(43L);
        task.recipients.add(participant);
        TaskDetailActivity activity = openTask(task);

        assertFalse(activity.isFinishing());
        // The count is 2, the creator plus participant 43, though the participant is known only by
        // imid.
        assertEquals("All friends: 2", ((TextView) activity.findViewById(R.id.tv_participants)).getText().toString());
    }
}
