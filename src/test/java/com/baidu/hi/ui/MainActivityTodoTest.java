/*
 * Checks that the main screen, opened with to-do entries in its intent, empties the shared dialog
 * entry cache and shows a reminder dialog with the entry's title. The entry is put in the cache
 * first, and the intent carries the list the cache returns, so the activity receives exactly the
 * pending entries. After setup the cache must be empty and the latest dialog must be showing the
 * title.
 */
package com.baidu.hi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.ToDoDialogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The to-do reminders a notification hands to the main screen (as parcelables, the way MessageBox
 * puts them in): the screen takes the pending entries over, clears the cache and shows the
 * reminder dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTodoTest {

    @Test
    public void mainScreenTakesOverPendingTodoEntriesAndShowsThem() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        // One entry with id 7 and title "Report"; that title is what the dialog's content view
        // must show.
        TaskLogic.DialogEntryCache.addDialogEntry(new ToDoDialogEntry(7L, "Report", "12-13", 1, 74));
        Intent intent = new Intent(app, MainActivity.class);
        intent.putParcelableArrayListExtra("todo_alert_message", TaskLogic.DialogEntryCache.getDialogEntries());

        // The checks come straight after setup with no looper idling. The take-over and the dialog
        // must therefore both happen during the activity's setup steps.
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertTrue(TaskLogic.DialogEntryCache.getDialogEntries().isEmpty());
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        // Here R is imported from the email package, unlike in the other screen tests, and the
        // content id is looked up through it.
        assertEquals("Report", ((TextView) reminder.findViewById(R.id.content)).getText().toString());
    }
}
