/*
 * Builds a dialog with PluginActivityDialog.Builder and shows it from the application context. The
 * test then captures the started intent and launches the screen with it under Robolectric. The
 * screen shows an AlertDialog, whose title and message the test reads through its shadow. A click
 * on the positive button must reach the callbacks in order and finish the screen. A second test
 * starts the screen with a key it has no builder for.
 */
package com.baidu.searchbox.aps.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin center shows a dialog from the application context: the builder starts the dialog
 * screen, which shows the alert; a button press reaches the caller's listener and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityDialogTest {

    @Test
    public void builtDialogShowsAndReportsThePressedButton() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        // Sets a title, a message, one positive button and a dismiss listener; the listeners
        // record events so their order can be checked.
        new PluginActivityDialog.Builder()
                .setTitle("Update plugin")
                .setMessage("A new version is ready")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        events.add("ok");
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        events.add("dismissed");
                    }
                })
                .show(app);
        // The screen is started from the application context, so its intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PluginActivityDialog screen = Robolectric.buildActivity(PluginActivityDialog.class, started).setup().get();
        // Setting up the screen shows the alert, which getLatestDialog then returns.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A new version is ready", shadowOf(dialog).getMessage().toString());
        assertEquals("Update plugin", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog's dismiss listener is delivered through a posted message, so the looper is
        // idled before checking for "ok" followed by "dismissed".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok, dismissed]", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenWithoutItsBuilderCloses() {
        // Started again after the process lost its builders, the screen has nothing to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivityDialog.class)
                .putExtra("dialog_key", 99);
        // Key 99 matches no stored builder, so the screen finishes during setup without showing an
        // alert.
        assertTrue(Robolectric.buildActivity(PluginActivityDialog.class, intent).setup().get().isFinishing());
    }
}
