package com.baidu.hi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.task.models.ToDoDialogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Signed in, a to-do reminder that comes after the last one was closed with the back key, or after
 * the main screen that showed it went away, is shown on the main screen. (Each case ends by
 * closing its reminder, as the reminder dialog is one for the whole program.)
 */
@RunWith(RobolectricTestRunner.class)
public class TodoReminderAgainTest {

    @Test
    public void reminderAfterOneClosedWithBackIsShownAlone() throws InterruptedException {
        PeopleScreens.signInThroughLogin();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                todo(new ToDoDialogEntry(7L, "Report", "12-13", 1, 74))).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // Back is sent to the dialog itself, and the looper is idled so the dismissal is processed
        // before isShowing is checked.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        // newIntent hands the second intent to the same running activity instead of building a new
        // one.
        main.newIntent(todo(new ToDoDialogEntry(8L, "Meeting", "12-14", 1, 74)));

        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertEquals("Meeting", ((TextView) next.findViewById(R.id.content)).getText().toString());
        // Showing the second reminder must not close the main screen.
        assertFalse(main.get().isFinishing());
        // btn_x closes this reminder so that the shared dialog is not still open when the other
        // test runs.
        next.findViewById(R.id.btn_x).performClick();
    }

    @Test
    public void remindersAfterTheMainScreenWentAwayShowOnTheNewOne() throws InterruptedException {
        PeopleScreens.signInThroughLogin();
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class,
                todo(new ToDoDialogEntry(7L, "Report", "12-13", 1, 74),
                        new ToDoDialogEntry(8L, "Meeting", "12-14", 1, 74))).setup();
        Dialog old = ShadowDialog.getLatestDialog();
        // finish() comes before the life-cycle teardown, so the screen goes away as if it had
        // closed itself. The dialog it showed is kept in old for comparison later.
        gone.get().finish();
        gone.pause().stop().destroy();

        // The second screen's intent carries only the new entry 9.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                todo(new ToDoDialogEntry(9L, "Review", "12-15", 1, 74))).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        // A different dialog object must be showing, not the one tied to the destroyed screen.
        assertNotSame(old, shown);
        assertTrue(shown.isShowing());
        RecyclerView rows = (RecyclerView) shown.findViewById(R.id.todo_recyclerview);
        // Three rows: entries 7 and 8 carried over from the destroyed screen, then entry 9 at
        // index 2.
        assertEquals(3, rows.getChildCount());
        assertEquals("Review", ((TextView) rows.getChildAt(2).findViewById(R.id.title)).getText().toString());
        assertFalse(main.get().isFinishing());
        // btn_iknow dismisses this list reminder so the shared dialog does not stay open.
        shown.findViewById(R.id.btn_iknow).performClick();
    }

    /** The main screen as a to-do notification opens it. */
    private static Intent todo(ToDoDialogEntry... entries) {
        // The entries are wrapped in an ArrayList because putParcelableArrayListExtra accepts only
        // that type. The key is the same one the other to-do tests pass to the main screen.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra("todo_alert_message", new ArrayList<>(Arrays.asList(entries)));
    }
}
